// Stand-in for JNLua's LuaState: a Lua stack of LuaJ values over one set of LuaJ standard globals,
// indexed as in Lua's C API (1 up from the bottom of the running function's stack, -1 the top).
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState
{
	public static final int REGISTRYINDEX = -10000;

	private final Globals fGlobals = JsePlatform.standardGlobals();
	private final LuaTable fRegistry = new LuaTable();
	private final ArrayList<LuaValue> fStack = new ArrayList<>();
	// Where the running Java function's stack starts: its index 1.
	private int fBase;
	private int fLastRef;

	private int absolute( int index )
	{
		return index > 0 ? fBase + index - 1 : fStack.size() + index;
	}

	private LuaValue get( int index )
	{
		if ( index == REGISTRYINDEX )
		{
			return fRegistry;
		}
		int i = absolute( index );
		return i >= fBase && i < fStack.size() ? fStack.get( i ) : LuaValue.NIL;
	}

	private LuaValue[] top( int count )
	{
		return fStack.subList( fStack.size() - count, fStack.size() ).toArray( new LuaValue[0] );
	}

	private void setTop( int size )
	{
		fStack.subList( size, fStack.size() ).clear();
	}

	// A Java function as a Lua function: it runs on this state with the call's arguments as its stack.
	private LuaValue toLua( final JavaFunction function )
	{
		return new VarArgFunction()
		{
			@Override
			public Varargs invoke( Varargs args )
			{
				int base = fBase;
				fBase = fStack.size();
				try
				{
					for ( int i = 1; i <= args.narg(); i++ )
					{
						fStack.add( args.arg( i ) );
					}
					return LuaValue.varargsOf( top( function.invoke( LuaState.this ) ) );
				}
				finally
				{
					setTop( fBase );
					fBase = base;
				}
			}
		};
	}

	public int getTop()
	{
		return fStack.size() - fBase;
	}

	public void pop( int count )
	{
		setTop( fStack.size() - count );
	}

	public void insert( int index )
	{
		fStack.add( absolute( index ), fStack.remove( fStack.size() - 1 ) );
	}

	public void pushValue( int index )
	{
		fStack.add( get( index ) );
	}

	public void pushBoolean( boolean value )
	{
		fStack.add( LuaValue.valueOf( value ) );
	}

	// Pushes nil for null, as Lua's lua_pushstring does for NULL.
	public void pushString( String value )
	{
		fStack.add( value == null ? LuaValue.NIL : LuaValue.valueOf( value ) );
	}

	public void pushJavaFunction( JavaFunction function )
	{
		fStack.add( toLua( function ) );
	}

	public void newTable( int arrayCount, int recordCount )
	{
		fStack.add( new LuaTable( arrayCount, recordCount ) );
	}

	public boolean isString( int index )
	{
		return get( index ).isstring();
	}

	public boolean isTable( int index )
	{
		return get( index ).istable();
	}

	public boolean isFunction( int index )
	{
		return get( index ).isfunction();
	}

	public String toString( int index )
	{
		return isString( index ) ? get( index ).tojstring() : null;
	}

	public int length( int index )
	{
		return get( index ).rawlen();
	}

	public void checkType( int index, LuaType type )
	{
		if ( get( index ).type() != type.ordinal() )
		{
			LuaValue.argerror( index, type.name().toLowerCase() + " expected, got " + get( index ).typename() );
		}
	}

	public void getGlobal( String name )
	{
		fStack.add( fGlobals.get( name ) );
	}

	public void getField( int index, String key )
	{
		fStack.add( get( index ).get( key ) );
	}

	public void setField( int index, String key )
	{
		get( index ).set( key, get( -1 ) );
		pop( 1 );
	}

	public void rawGet( int index, int key )
	{
		fStack.add( get( index ).rawget( key ) );
	}

	public void rawSet( int index, int key )
	{
		get( index ).rawset( key, get( -1 ) );
		pop( 1 );
	}

	// Pops the value on top into the table at index under a new reference, or gives -1 for nil.
	public int ref( int index )
	{
		LuaValue table = get( index );
		LuaValue value = get( -1 );
		pop( 1 );
		if ( value.isnil() )
		{
			return -1;
		}
		table.rawset( ++fLastRef, value );
		return fLastRef;
	}

	public void unref( int index, int reference )
	{
		if ( reference >= 0 )
		{
			get( index ).rawset( reference, LuaValue.NIL );
		}
	}

	// Puts a table of the functions into package.loaded[moduleName] and pushes it.
	public void register( String moduleName, NamedJavaFunction[] functions )
	{
		LuaTable module = new LuaTable();
		for ( NamedJavaFunction function : functions )
		{
			module.set( function.getName(), toLua( function ) );
		}
		fGlobals.get( "package" ).get( "loaded" ).set( moduleName, module );
		fStack.add( module );
	}

	public void load( String chunk, String chunkName )
	{
		fStack.add( fGlobals.load( chunk, chunkName ) );
	}

	public void call( int argCount, int returnCount )
	{
		LuaValue[] args = top( argCount );
		pop( argCount );
		Varargs results = get( -1 ).invoke( args );
		pop( 1 );
		// A returnCount of -1 pushes no results here, unlike JNLua, where LuaState.MULTRET, which
		// is -1, pushes them all.
		for ( int i = 1; i <= returnCount; i++ )
		{
			fStack.add( results.arg( i ) );
		}
	}
}

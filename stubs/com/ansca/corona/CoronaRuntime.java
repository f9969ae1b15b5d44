// Stand-in for the Corona engine's CoronaRuntime: one Lua state, in which `require "a.b"` loads the
// plug-in class a.b.LuaLoader, as Corona loads plug-ins.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

public class CoronaRuntime
{
	static final Map<LuaState, CoronaRuntime> fRuntimes = new HashMap<>();

	private final LuaState fLuaState;

	CoronaRuntime( LuaState L )
	{
		fLuaState = L;
		fRuntimes.put( L, this );
		L.getGlobal( "package" );
		L.getField( -1, "searchers" );
		L.pushJavaFunction( new JavaFunction()
		{
			@Override
			public int invoke( LuaState L )
			{
				String className = L.toString( 1 ) + ".LuaLoader";
				try
				{
					L.pushJavaFunction( (JavaFunction) Class.forName( className ).getConstructor().newInstance() );
				}
				catch ( ReflectiveOperationException e )
				{
					L.pushString( "\n\tno class '" + className + "'" );
				}
				return 1;
			}
		} );
		L.rawSet( -2, L.length( -2 ) + 1 );
		L.pop( 2 );
	}

	public LuaState getLuaState()
	{
		return fLuaState;
	}
}

// Stand-in for the Corona engine's CoronaLua: listener references, events and their dispatch.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua
{
	public static final int REFNIL = -1;

	// A function, or a table with a function field named eventName.
	public static boolean isListener( LuaState L, int index, String eventName )
	{
		if ( !L.isTable( index ) )
		{
			return L.isFunction( index );
		}
		L.getField( index, eventName );
		boolean isListener = L.isFunction( -1 );
		L.pop( 1 );
		return isListener;
	}

	public static int newRef( LuaState L, int index )
	{
		L.pushValue( index );
		return L.ref( LuaState.REGISTRYINDEX );
	}

	public static void deleteRef( LuaState L, int ref )
	{
		L.unref( LuaState.REGISTRYINDEX, ref );
	}

	public static void newEvent( LuaState L, String eventName )
	{
		L.newTable( 0, 1 );
		L.pushString( eventName );
		L.setField( -2, "name" );
	}

	// Pops the event on top and calls the listener with it: listener(event) for a function,
	// listener[event.name](listener, event) for a table. nresults results are left.
	public static void dispatchEvent( LuaState L, int ref, int nresults )
	{
		if ( ref == REFNIL )
		{
			L.pop( 1 );
			return;
		}
		L.rawGet( LuaState.REGISTRYINDEX, ref );
		if ( L.isFunction( -1 ) )
		{
			L.insert( -2 );
			L.call( 1, nresults );
			return;
		}
		L.getField( -2, "name" );
		String name = L.toString( -1 );
		L.pop( 1 );
		L.getField( -1, name );
		L.insert( -3 );
		L.insert( -2 );
		L.call( 2, nresults );
	}
}

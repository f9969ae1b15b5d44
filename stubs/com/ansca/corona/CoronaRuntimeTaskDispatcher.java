// Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs tasks later on the main looper
// with the runtime whose Lua state it was given.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher
{
	private final CoronaRuntime fRuntime;

	public CoronaRuntimeTaskDispatcher( LuaState L )
	{
		fRuntime = CoronaRuntime.fRuntimes.get( L );
	}

	public void send( final CoronaRuntimeTask task )
	{
		new Handler( Looper.getMainLooper() ).post( () -> task.executeUsing( fRuntime ) );
	}
}

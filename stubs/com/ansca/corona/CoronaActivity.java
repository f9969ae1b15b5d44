// Stand-in for the Corona engine's CoronaActivity: makes the runtime, routes activity results to the
// handlers registered for their request codes, and tells the runtime listeners when it exits.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity
{
	public interface OnActivityResultHandler
	{
		void onHandleActivityResult( CoronaActivity activity, int requestCode, int resultCode, Intent data );
	}

	private final Map<Integer, OnActivityResultHandler> fResultHandlers = new HashMap<>();
	private int fLastRequestCode;
	private CoronaRuntime fRuntime;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Runtime listeners' onLoaded and onStarted are never called in this stub, unlike Corona,
		// which calls them as the runtime loads and starts.
		fRuntime = new CoronaRuntime( new LuaState() );
		CoronaEnvironment.fActivity = this;
	}

	public CoronaRuntime getRuntime()
	{
		return fRuntime;
	}

	public int registerActivityResultHandler( OnActivityResultHandler handler )
	{
		fResultHandlers.put( ++fLastRequestCode, handler );
		return fLastRequestCode;
	}

	public void unregisterActivityResultHandler( OnActivityResultHandler handler )
	{
		fResultHandlers.values().remove( handler );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		fResultHandlers.get( requestCode ).onHandleActivityResult( this, requestCode, resultCode, data );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for ( CoronaRuntimeListener listener : CoronaEnvironment.fListeners )
		{
			listener.onExiting( fRuntime );
		}
	}
}

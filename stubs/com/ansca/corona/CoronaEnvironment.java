// Stand-in for the Corona engine's CoronaEnvironment: the current activity and the runtime listeners.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment
{
	static final List<CoronaRuntimeListener> fListeners = new ArrayList<>();
	static CoronaActivity fActivity;

	public static void addRuntimeListener( CoronaRuntimeListener listener )
	{
		fListeners.add( listener );
	}

	public static CoronaActivity getCoronaActivity()
	{
		return fActivity;
	}

	public static Context getApplicationContext()
	{
		return fActivity.getApplicationContext();
	}
}

// Stand-in for Play services' GoogleApiClient: keeps the context and the sign-in options, and
// connects at once (nothing here can fail to connect).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed( ConnectionResult result );
	}

	private final Context fContext;
	private final Object fOptions;
	private boolean fConnected;

	private GoogleApiClient( Context context, Object options )
	{
		fContext = context;
		fOptions = options;
	}

	public Context getContext()
	{
		return fContext;
	}

	public Object getOptions()
	{
		return fOptions;
	}

	public void connect()
	{
		fConnected = true;
	}

	public ConnectionResult blockingConnect()
	{
		connect();
		return new ConnectionResult( 0, null );
	}

	public boolean isConnected()
	{
		return fConnected;
	}

	public void disconnect()
	{
		fConnected = false;
	}

	public static class Builder
	{
		private final Context fContext;
		private Object fOptions;

		public Builder( Context context )
		{
			fContext = context;
		}

		public Builder addOnConnectionFailedListener( OnConnectionFailedListener listener )
		{
			// The listener is dropped and never called, whereas Play services calls it when a
			// connection fails.
			return this;
		}

		public <O> Builder addApi( Api<O> api, O options )
		{
			fOptions = options;
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient( fContext, fOptions );
		}
	}
}

// Stand-in for Play services' ConnectionResult: how a client's connection went.
package com.google.android.gms.common;

public final class ConnectionResult
{
	private final int fCode;
	private final String fErrorMessage;

	public ConnectionResult( int code, String errorMessage )
	{
		fCode = code;
		fErrorMessage = errorMessage;
	}

	public boolean isSuccess()
	{
		return fCode == 0;
	}

	public String getErrorMessage()
	{
		return fErrorMessage;
	}
}

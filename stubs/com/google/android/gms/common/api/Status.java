// Stand-in for Play services' Status: a status code (0 SUCCESS, 4 SIGN_IN_REQUIRED) and its message.
package com.google.android.gms.common.api;

public final class Status
{
	private final int fCode;
	private final String fMessage;

	public Status( int code, String message )
	{
		fCode = code;
		fMessage = message;
	}

	public boolean isSuccess()
	{
		return fCode == 0;
	}

	public String getStatusMessage()
	{
		return fMessage;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + fCode + ", statusMessage=" + fMessage + "}";
	}
}

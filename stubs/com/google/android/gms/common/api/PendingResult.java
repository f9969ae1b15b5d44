// Stand-in for Play services' PendingResult: here the result is ready when it is made.
package com.google.android.gms.common.api;

public class PendingResult<R>
{
	private final R fResult;

	public PendingResult( R result )
	{
		fResult = result;
	}

	public R await()
	{
		return fResult;
	}

	public void setResultCallback( ResultCallback<R> callback )
	{
		callback.onResult( fResult );
	}
}

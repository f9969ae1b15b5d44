// Stand-in for Play services' GoogleAuthException: no OAuth token could be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException( String message )
	{
		super( message );
	}
}

// Stand-in for Play services' GoogleAuthUtil: OAuth tokens from Android's AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Gets tokens straight from AccountManager, so a token that needs consent ends in a plain
 * GoogleAuthException rather than Play services' UserRecoverableAuthException.
 */
public final class GoogleAuthUtil
{
	public static String getToken( Context context, Account account, String scope ) throws IOException, GoogleAuthException
	{
		String token;
		try
		{
			token = AccountManager.get( context ).blockingGetAuthToken( account, scope, true );
		}
		catch ( OperationCanceledException | AuthenticatorException e )
		{
			throw new GoogleAuthException( e.toString() );
		}
		if ( token == null )
		{
			throw new GoogleAuthException( "no " + scope + " token for " + account.name );
		}
		return token;
	}
}

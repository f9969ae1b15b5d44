// Stand-in for Play services' Google sign-in service. It signs in the device's first Google account
// (AccountManager type "com.google"), the first in the hosted domain when one is set; the account's
// profile and tokens are its AccountManager user data. The sign-in screen answers at once: its intent
// already carries the outcome. Whether the user is signed in is kept in the app's shared preferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public class GoogleSignInApi
{
	private static final String SIGNED_IN = "signedIn";
	private static final int SIGN_IN_REQUIRED = 4;

	private static SharedPreferences preferences( GoogleApiClient client )
	{
		return client.getContext().getSharedPreferences( "com.google.android.gms.signin", 0 );
	}

	/**
	 * Unlike Play services, whose screen lets the user choose an account, this stub chooses the
	 * first matching account and records the sign-in when the intent is built, before the screen
	 * answers.
	 */
	public Intent getSignInIntent( GoogleApiClient client )
	{
		GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
		AccountManager manager = AccountManager.get( client.getContext() );
		Intent intent = new Intent( "com.google.android.gms.auth.GOOGLE_SIGN_IN" );
		for ( Account account : manager.getAccountsByType( "com.google" ) )
		{
			if ( options.fHostedDomain == null || account.name.endsWith( "@" + options.fHostedDomain ) )
			{
				Bundle values = new Bundle();
				values.putString( "email", account.name );
				for ( String key : new String[] { "id", "displayName", "givenName", "familyName", "photoUrl" } )
				{
					values.putString( key, manager.getUserData( account, key ) );
				}
				if ( options.fIdTokenClientId != null )
				{
					values.putString( "idToken", manager.getUserData( account, "idToken" ) );
				}
				if ( options.fServerClientId != null )
				{
					values.putString( "serverAuthCode", manager.getUserData( account, "serverAuthCode" ) );
				}
				ArrayList<String> scopes = new ArrayList<>();
				for ( Scope scope : options.fScopes )
				{
					scopes.add( scope.toString() );
				}
				values.putStringArrayList( "scopes", scopes );
				preferences( client ).edit().putBoolean( SIGNED_IN, true ).apply();
				return intent.putExtra( "account", values );
			}
		}
		return intent.putExtra( "statusMessage", "no Google account on this device" );
	}

	// Null when the data carries no sign-in, as when the user backed out of the screen.
	public GoogleSignInResult getSignInResultFromIntent( Intent data )
	{
		if ( data.hasExtra( "account" ) )
		{
			return new GoogleSignInResult( new GoogleSignInAccount( data.getBundleExtra( "account" ) ), new Status( 0, null ) );
		}
		if ( data.hasExtra( "statusMessage" ) )
		{
			return new GoogleSignInResult( null, new Status( SIGN_IN_REQUIRED, data.getStringExtra( "statusMessage" ) ) );
		}
		return null;
	}

	public PendingResult<GoogleSignInResult> silentSignIn( GoogleApiClient client )
	{
		if ( !preferences( client ).getBoolean( SIGNED_IN, false ) )
		{
			return new PendingResult<>( new GoogleSignInResult( null, new Status( SIGN_IN_REQUIRED, "sign in required" ) ) );
		}
		return new PendingResult<>( getSignInResultFromIntent( getSignInIntent( client ) ) );
	}

	public PendingResult<Status> signOut( GoogleApiClient client )
	{
		preferences( client ).edit().remove( SIGNED_IN ).apply();
		return new PendingResult<>( new Status( 0, null ) );
	}
}

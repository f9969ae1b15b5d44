// Stand-in for Play services' GoogleSignInAccount: the values that a sign-in gave, kept in a Bundle
// so that the sign-in screen's intent can carry them.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads every value from the Bundle it was built with. When that Bundle has no "scopes" list,
 * getGrantedScopes throws NullPointerException, whereas Play services always returns a set.
 */
public class GoogleSignInAccount
{
	private final Bundle fValues;

	GoogleSignInAccount( Bundle values )
	{
		fValues = values;
	}

	public String getEmail()
	{
		return fValues.getString( "email" );
	}

	public String getId()
	{
		return fValues.getString( "id" );
	}

	public String getIdToken()
	{
		return fValues.getString( "idToken" );
	}

	public String getServerAuthCode()
	{
		return fValues.getString( "serverAuthCode" );
	}

	public String getDisplayName()
	{
		return fValues.getString( "displayName" );
	}

	public String getGivenName()
	{
		return fValues.getString( "givenName" );
	}

	public String getFamilyName()
	{
		return fValues.getString( "familyName" );
	}

	public Uri getPhotoUrl()
	{
		String url = fValues.getString( "photoUrl" );
		return url == null ? null : Uri.parse( url );
	}

	public Set<Scope> getGrantedScopes()
	{
		Set<Scope> scopes = new LinkedHashSet<>();
		for ( String scope : fValues.getStringArrayList( "scopes" ) )
		{
			scopes.add( new Scope( scope ) );
		}
		return scopes;
	}
}

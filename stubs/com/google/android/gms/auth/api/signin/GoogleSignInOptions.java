// Stand-in for Play services' GoogleSignInOptions: the scopes, client IDs and hosted domain asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder( new GoogleSignInOptions() ).requestScopes( new Scope( "profile" ) ).build();

	final Set<Scope> fScopes = new LinkedHashSet<>();
	String fIdTokenClientId;
	String fServerClientId;
	String fHostedDomain;

	public static class Builder
	{
		private final GoogleSignInOptions fOptions = new GoogleSignInOptions();

		public Builder( GoogleSignInOptions options )
		{
			fOptions.fScopes.addAll( options.fScopes );
			fOptions.fIdTokenClientId = options.fIdTokenClientId;
			fOptions.fServerClientId = options.fServerClientId;
			fOptions.fHostedDomain = options.fHostedDomain;
		}

		public Builder requestEmail()
		{
			return requestScopes( new Scope( "email" ) );
		}

		public Builder requestId()
		{
			return requestScopes( new Scope( "openid" ) );
		}

		public Builder requestScopes( Scope scope )
		{
			fOptions.fScopes.add( scope );
			return this;
		}

		public Builder requestIdToken( String clientId )
		{
			fOptions.fIdTokenClientId = clientId;
			return this;
		}

		public Builder requestServerAuthCode( String clientId )
		{
			fOptions.fServerClientId = clientId;
			return this;
		}

		public Builder setHostedDomain( String domain )
		{
			fOptions.fHostedDomain = domain;
			return this;
		}

		public GoogleSignInOptions build()
		{
			// build returns the builder's own object, so later builder calls change it; Play
			// services builds a new object.
			return fOptions;
		}
	}
}

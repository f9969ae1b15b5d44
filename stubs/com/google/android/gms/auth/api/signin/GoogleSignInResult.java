// Stand-in for Play services' GoogleSignInResult: the signed-in account, or the failing status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
	private final GoogleSignInAccount fAccount;
	private final Status fStatus;

	GoogleSignInResult( GoogleSignInAccount account, Status status )
	{
		fAccount = account;
		fStatus = status;
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return fAccount;
	}

	public Status getStatus()
	{
		return fStatus;
	}

	public boolean isSuccess()
	{
		return fStatus.isSuccess();
	}
}

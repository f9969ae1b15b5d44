// Stand-in for Play services' Scope: an OAuth scope string.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String fScope;

	public Scope( String scope )
	{
		fScope = scope;
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof Scope && fScope.equals( ((Scope) other).fScope );
	}

	@Override
	public int hashCode()
	{
		return fScope.hashCode();
	}

	@Override
	public String toString()
	{
		return fScope;
	}
}

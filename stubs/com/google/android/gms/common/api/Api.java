// Stand-in for Play services' Api: names an API that a client adds, with its options of type O.
package com.google.android.gms.common.api;

public final class Api<O>
{
}

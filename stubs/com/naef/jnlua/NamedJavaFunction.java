// Stand-in for JNLua's NamedJavaFunction: a Java function with the name that register gives it.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction
{
	String getName();
}

// Stand-in for the Corona engine's CoronaRuntimeTask: work that a dispatcher runs with a runtime.
package com.ansca.corona;

public interface CoronaRuntimeTask
{
	void executeUsing( CoronaRuntime runtime );
}

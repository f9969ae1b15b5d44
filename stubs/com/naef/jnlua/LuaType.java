// Stand-in for JNLua's LuaType: Lua's types, in Lua's order (LuaJ numbers them the same way).
package com.naef.jnlua;

public enum LuaType
{
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}

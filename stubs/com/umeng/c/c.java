package com.umeng.c;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online-parameter listener: gets the parameters that a fetch read.
 */
public interface c {
	void a(JSONObject json);
}

package com.umeng.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online-parameter listener: gets the parameters that a fetch read.
 */
public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject json);
}

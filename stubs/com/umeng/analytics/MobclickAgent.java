package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Umeng analytics (the outside SDK is not available here): each event and each
 * page resume and pause is counted on the device, in the "umeng_analytics" preferences.
 * Nothing is sent anywhere.
 */
public class MobclickAgent {

	public static final String PREFS = "umeng_analytics";

	/** An event. */
	public static void onEvent(Context context, String eventId) {
		count(context, "event_" + eventId);
	}

	/** A page resumed. */
	public static void onResume(Context context) {
		count(context, "resume");
	}

	/** A page paused. */
	public static void onPause(Context context) {
		count(context, "pause");
	}

	private static void count(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}

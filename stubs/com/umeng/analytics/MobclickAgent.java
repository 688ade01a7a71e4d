package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' event call: recorded on the device like com.umeng.a.b's events.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		com.umeng.a.b.a(context, eventId);
	}
}

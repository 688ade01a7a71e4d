/*
 * Sends log events to the Android log, but only after unmute() is called, so new instances stay
 * silent.
 */
package com.selratra.cleanmaster.b;

public class LogcatAppender implements Appender {

	private boolean muted = true;

	/**
	 * DEBUG and ERROR map to their own log calls, and every other level is logged as info. msg is
	 * cast, so it must be a String or null.
	 */
	@Override
	public void append(String loggerName, long now, Level level, Object msg, Throwable t) {
		if (!muted) {
			if (level == Level.DEBUG) {
				if (t == null) {
					android.util.Log.d(loggerName, (String) msg);
				} else {
					android.util.Log.d(loggerName, (String) msg, t);
				}
			} else if (level == Level.ERROR) {
				if (t == null) {
					android.util.Log.e(loggerName, (String) msg);
				} else {
					android.util.Log.e(loggerName, (String) msg, t);
				}
			} else {
				if (t == null) {
					android.util.Log.i(loggerName, (String) msg);
				} else {
					android.util.Log.i(loggerName, (String) msg, t);
				}
			}
		}
	}

	public boolean unmute() {
		muted = false;
		return true;
	}
}

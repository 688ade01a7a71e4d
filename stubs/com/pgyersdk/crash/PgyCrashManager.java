package com.pgyersdk.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Stand-in for Pgyer's crash reporting (the outside service is not available here): an uncaught
 * exception is appended to crashes.log in the app's files folder, then handed on to the handler
 * that was there before.
 */
public class PgyCrashManager {

	private static Thread.UncaughtExceptionHandler previous;
	private static Thread.UncaughtExceptionHandler handler;

	public static synchronized void register(Context context) {
		if (handler != null) {
			return;
		}
		final File crashLog = new File(context.getApplicationContext().getFilesDir(), "crashes.log");
		previous = Thread.getDefaultUncaughtExceptionHandler();
		handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					PrintWriter writer = new PrintWriter(new FileWriter(crashLog, true));
					writer.println(System.currentTimeMillis() + " " + thread.getName());
					e.printStackTrace(writer);
					writer.close();
				} catch (Exception ignored) {
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public static synchronized void unregister() {
		if (handler != null && Thread.getDefaultUncaughtExceptionHandler() == handler) {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		handler = null;
	}
}

package com.selratra.cleanmaster.b;

import android.os.Environment;

import com.selratra.cleanmaster.core.StoragePaths;

import java.io.File;

/**
 * Static facade used across the app. Every tag gets its own NamedLogger; they share the
 * appenders (NamedLogger keeps them static): logcat, unmuted, and a FileAppender with a
 * PatternLayout writing to log.txt under StoragePaths.rootFolder on external storage.
 */
public class Logger {

	static File logFile;

	private static synchronized NamedLogger getLogger(String tag) {
		NamedLogger logger = new NamedLogger();
		logger.setName(tag);
		if (logFile == null) {
			LogcatAppender logcat = new LogcatAppender();
			logcat.unmute();
			logger.addAppender(logcat);

			File folder = new File(Environment.getExternalStorageDirectory(), StoragePaths.rootFolder);
			folder.mkdirs();
			logFile = new File(folder, "log.txt");
			FileAppender fileAppender = new FileAppender(logFile);
			fileAppender.setLayout(new PatternLayout());
			fileAppender.open();
			logger.addAppender(fileAppender);
		}
		return logger;
	}

	public static void debug(String tag, String msg) {
		getLogger(tag).debug(msg, null);
	}

	public static void info(String tag, String msg) {
		getLogger(tag).log(Level.INFO, msg, null);
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable t) {
		getLogger(tag).error(msg, t);
	}
}

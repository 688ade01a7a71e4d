/*
 * Writes formatted log entries by appending them to a file. Nothing is written until open() has
 * created the writer and setLayout has supplied a layout.
 */
package com.selratra.cleanmaster.b;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender implements Appender {

	private FileWriter writer;

	private File file;

	private Layout layout;

	FileAppender(File f) {
		file = f;
	}

	/**
	 * Entries that the layout turns into null or empty text are skipped. Each written entry is
	 * flushed at once, and write errors are dropped.
	 */
	@Override
	public synchronized void append(String loggerName, long now, Level level, Object msg, Throwable t) {
		if (writer == null || layout == null) {
			return;
		}
		String log = layout.format(loggerName, now, level, msg, t);

		if (log == null || log.length() == 0) {
			return;
		}

		try {
			writer.append(log);
			writer.flush();
		} catch (IOException e) {
			// ignore
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when this call opens the file in append mode, and false if it is already
	 * open or opening fails.
	 */
	public synchronized boolean open() {
		if (writer == null) {
			try {
				writer = new FileWriter(file, true);
			} catch (IOException e) {
				return false;
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

}

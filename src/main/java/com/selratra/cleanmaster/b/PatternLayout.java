/*
 * Turns a log event into text: timestamp, thread id, level, logger name and message, then the
 * throwable's message and its stack frames.
 */
package com.selratra.cleanmaster.b;

public class PatternLayout implements Layout {

	/**
	 * Reused by every format call on this instance and cleared at the start of each call, so the
	 * returned string is built fresh each time.
	 */
	StringBuffer buffer = new StringBuffer(256);

	private String lineSeparator = "\r\n";

	@Override
	public String format(String loggerName, long now, Level level, Object msg, Throwable t) {
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		buffer.append(new LogTimestamp(now));
		buffer.append(':').append("[thread: " + Thread.currentThread().getId() + "] ");

		if (level != null) {
			buffer.append('[');
			buffer.append(level);
			buffer.append(']');
		}

		if (msg != null) {
			buffer.append(' ');
			if (loggerName != null) {
				buffer.append('[');
				buffer.append(loggerName);
				buffer.append(']');
			}
			buffer.append(msg);
			// Adds the CRLF separator unless the text already ends with one, so a message that
			// ends in CRLF gets no blank line after it.
			if (buffer.lastIndexOf(lineSeparator) != (buffer.length() - 2)) {
				buffer.append(lineSeparator);
			}
		}

		// Throwable lines end with a bare newline, not the CRLF used after the message.
		if (t != null) {
			buffer.append(t.getMessage()).append("\n");
			StackTraceElement[] list = t.getStackTrace();
			for (StackTraceElement item : list) {
				buffer.append(item.toString()).append("\n");
			}
		}

		return buffer.toString();
	}
}

package com.selratra.cleanmaster.b;

/**
 * Turns one log event into the text that an appender writes.
 */
public interface Layout {

	public String format(String loggerName, long now, Level level, Object msg, Throwable t);
}

/*
 * Receives one log event: logger name, time, level, message and throwable.
 */
package com.selratra.cleanmaster.b;

public interface Appender {
	public void append(String loggerName, long now, Level level, Object msg, Throwable t);
}

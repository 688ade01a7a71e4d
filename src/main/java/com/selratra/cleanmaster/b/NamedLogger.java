/*
 * Named logger that filters events by its own level and hands each passing event to every appender
 * in a list shared by all loggers. Nothing is output until an appender is added.
 */
package com.selratra.cleanmaster.b;

import java.util.Vector;

public class NamedLogger {

	public static final Level DEFAULT_LEVEL = Level.DEBUG;

	private String name;

	private Level level = DEFAULT_LEVEL;

	/**
	 * Static, so all NamedLogger instances share one appender list. An appender added through any
	 * logger receives output from every logger.
	 */
	private static final Vector<Appender> appenders = new Vector<Appender>(2);

	NamedLogger() {
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null is rejected, and an appender already in the list (by equals) is not added a second
	 * time.
	 */
	public void addAppender(Appender apd) {
		if (apd == null) {
			throw new IllegalArgumentException("Appender not allowed to be null");
		}
		if (!appenders.contains(apd)) {
			appenders.addElement(apd);
		}
	}

	public void log(Level l, Object msg, Throwable t) {
		if (l == null) {
			throw new IllegalArgumentException("The level must not be null.");
		}
		// An event passes when its priority is at least the logger's. With the default DEBUG (1),
		// ERROR (8) passes and TRACE (0) is dropped.
		if (this.level.priority <= l.priority) {
			int num = appenders.size();
			for (int i = 0; i < num; i++) {
				Appender apd = appenders.elementAt(i);
				// The time is read once per appender, so two appenders may record slightly
				// different times for one event.
				apd.append(this.name, System.currentTimeMillis(), l, msg, t);
			}
		}
	}

	public void debug(Object message, Throwable t) {
		log(Level.DEBUG, message, t);
	}

	public void error(Object message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append('[');
		int num = appenders.size();
		for (int i = 0; i < num; i++) {
			sb.append(appenders.elementAt(i));
			sb.append(';');
		}
		sb.append(']');
		return sb.toString();
	}
}

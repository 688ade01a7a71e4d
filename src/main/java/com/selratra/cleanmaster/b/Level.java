/*
 * Fixed set of log severities ordered by priority, from TRACE (0) to FATAL (16). Loggers compare
 * these numbers to decide which events pass.
 */
package com.selratra.cleanmaster.b;

public class Level {

	public static final Level FATAL = new Level(16, "FATAL");
	public static final Level ERROR = new Level(8, "ERROR");
	public static final Level WARN = new Level(4, "WARN");
	public static final Level INFO = new Level(2, "INFO");
	public static final Level DEBUG = new Level(1, "DEBUG");
	public static final Level TRACE = new Level(0, "TRACE");

	private String label = "";

	int priority;

	private Level(int level, String name) {
		priority = level;
		label = name;
	}

	public String toString() {
		return label;
	}

	/**
	 * Two levels are equal when their priorities match, and the label is ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof Level) {
			Level i = (Level) o;
			return priority == i.priority;
		}
		return false;
	}

	public int hashCode() {
		return 217 + priority;
	}
}

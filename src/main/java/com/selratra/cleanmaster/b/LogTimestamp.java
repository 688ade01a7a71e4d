package com.selratra.cleanmaster.b;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogTimestamp {

	static final String[] MONTH_NAMES = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
			"AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * One per instance, so threads formatting their own timestamps don't share it. Each format
	 * call resets it with setTime before reading fields.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

	private long time;

	public LogTimestamp(long t) {
		time = t;
	}

	/**
	 * Values below 10 get one leading zero and milliseconds take three digits, e.g. 9:05:03.018
	 * gives "09:05:03,018".
	 */
	String formatTime(long now) {
		calendar.setTime(new Date(now));

		StringBuffer sb = new StringBuffer();
		long h = calendar.get(Calendar.HOUR_OF_DAY);
		if (h < 10) {
			sb.append('0');
		}
		sb.append(h).append(':');

		long m = calendar.get(Calendar.MINUTE);
		if (m < 10) {
			sb.append('0');
		}
		sb.append(m).append(':');

		long s = calendar.get(Calendar.SECOND);
		if (s < 10) {
			sb.append('0');
		}
		sb.append(s).append(',');

		long ms = calendar.get(Calendar.MILLISECOND);
		if (ms < 100) {
			sb.append(ms < 10 ? "00" : "0");
		}
		sb.append(ms);

		return sb.toString();
	}

	/**
	 * Year unpadded, three-letter month, two-digit day, then the formatTime text.
	 */
	String formatDateTime(long now) {
		calendar.setTime(new Date(now));

		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR));
		sb.append(' ');

		// Calendar.MONTH is zero-based, which matches MONTH_NAMES where index 0 is JAN.
		int month = calendar.get(Calendar.MONTH);
		sb.append(MONTH_NAMES[month]);
		sb.append(' ');

		int d = calendar.get(Calendar.DAY_OF_MONTH);
		if (d < 10) {
			sb.append('0');
		}
		sb.append(d).append(' ').append(formatTime(now));

		return sb.toString();
	}

	@Override
	public String toString() {
		return formatDateTime(time);
	}

	@Override
	public int hashCode() {
		return ((int) time) + 248;
	}
}

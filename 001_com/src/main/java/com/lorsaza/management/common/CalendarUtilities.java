package com.lorsaza.management.common;

import java.util.Calendar;

/**
 * Date arithmetic on Calendars.
 */
public class CalendarUtilities {

	private static final long MILLIS_PER_MINUTE = 60 * 1000L;

	private CalendarUtilities() {
	}

	/**
	 * The start (00:00) of the latest day on or before the given day that falls on dayOfWeek
	 * (Calendar.SUNDAY ... Calendar.SATURDAY).
	 */
	public static Calendar getClosestPreviousDayOfWeek(Calendar day, int dayOfWeek) {
		Calendar res = (Calendar) day.clone();
		res.set(Calendar.HOUR_OF_DAY, 0);
		res.set(Calendar.MINUTE, 0);
		res.set(Calendar.SECOND, 0);
		res.set(Calendar.MILLISECOND, 0);
		int back = (res.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7;
		res.add(Calendar.DAY_OF_MONTH, -back);
		return res;
	}

	/**
	 * Whole minutes from start to end.
	 */
	public static long getMinutesBetween(Calendar start, Calendar end) {
		return (end.getTimeInMillis() - start.getTimeInMillis()) / MILLIS_PER_MINUTE;
	}
}

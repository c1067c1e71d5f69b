/*
 * Formats millisecond times with SimpleDateFormat under a fixed Chinese locale and the device's
 * time zone. Most named methods are fixed patterns or plain aliases of format. The String overload
 * of formatDate passes Unix-second text on to DateUtil2. isNewYearMode reads the device calendar.
 */
package com.bramerel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in milliseconds (and datelines given as Unix seconds in text).
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * millis in pattern, e.g. format(0L, "yyyy-MM-dd") = "1970-01-01" (in the device's zone).
	 */
	public static String format(long millis, String pattern) {
		// Each call gets a new formatter, because SimpleDateFormat keeps internal state and is not
		// thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static String formatWithPattern(long millis, String pattern) {
		return format(millis, pattern);
	}

	public static String formatDate(long millis, String pattern) {
		return format(millis, pattern);
	}

	/**
	 * A dateline given as Unix seconds in text, in pattern.
	 */
	public static String formatDate(String seconds, String pattern) {
		return DateUtil2.format(seconds, pattern);
	}

	/**
	 * "yyyy-MM-dd".
	 */
	public static String formatDate(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	/**
	 * "MM-dd HH:mm".
	 */
	public static String formatTime(long millis) {
		return format(millis, "MM-dd HH:mm");
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String formatDateTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A video length in seconds as "mm:ss", e.g. 75 = "01:15".
	 */
	public static String formatVideoTime(int seconds) {
		// Minutes are not capped at 59: 3725 seconds give 3725 / 60 = 62 and 3725 % 60 = 5, which
		// prints "62:05".
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * True from 1 January to 15 February, the new year season, when the message centre takes its
	 * festive colours.
	 */
	public static boolean isNewYearMode() {
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH);
		// Calendar.MONTH counts from zero, which is why the constants are compared rather than 1
		// and 2.
		return month == Calendar.JANUARY || (month == Calendar.FEBRUARY && now.get(Calendar.DAY_OF_MONTH) <= 15);
	}
}

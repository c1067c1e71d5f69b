/*
 * Converts server dates sent as Unix-second text, parses and compares times written in a pattern,
 * and reads the current time. It also holds small helpers the forms share: deleting a file,
 * controlling the soft keyboard and logging pages. All formatting uses a new SimpleDateFormat with
 * a Chinese locale in the device's time zone. Many methods are aliases that only forward to
 * format, formatNow or toTimestamp. The static fields hold the form's page mode and the main
 * activity for other screens to read.
 */
package com.bramerel.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates the server sends as Unix seconds ("dateline"), the current time, and the small screen
 * helpers the post and reply forms share (soft keyboard, page marks).
 */
public class DateUtil2 {

	private static final String TAG = "DateUtil2";

	/** Default pattern of the list dates. */
	private static final String DATELINE_PATTERN = "yyyy-MM-dd HH:mm";

	/** Tag the reply form logs its page marks under. */
	public static final String pageTag = "ReplyActivity";

	/** Mode of the form page on screen (the reply form sets 2). */
	public static int pageMode;

	/** QQ app id for the QQ login; none is configured here. */
	public static final String QQ_APP_ID = "";
	public static final String qqAppId = QQ_APP_ID;

	/** The main screen, once it is created. */
	public static Activity activity;

	private DateUtil2() {
	}

	// ---- now

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The current time in pattern.
	 */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static String currentTime(String pattern) {
		return formatNow(pattern);
	}

	public static String formatCurrentTime(String pattern) {
		return formatNow(pattern);
	}

	public static String getCurrentDate(String pattern) {
		return formatNow(pattern);
	}

	// ---- dates as text

	/**
	 * text read with pattern, null when it does not match.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			// parse reads from the start of the text and ignores anything after a match, so
			// "2020-01-02xyz" parses with "yyyy-MM-dd". A null text throws instead of returning
			// null.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole seconds from begin to end.
	 */
	public static long diffSeconds(Date begin, Date end) {
		// Integer division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1.
		return (end.getTime() - begin.getTime()) / 1000;
	}

	/**
	 * Compares two times written in pattern: above 0 when first is later, 0 when equal, below 0
	 * when earlier. Text that does not match pattern counts as the earliest time.
	 */
	public static int compare(String first, String second, String pattern) {
		Date a = parseDate(first, pattern);
		Date b = parseDate(second, pattern);
		// Text that does not parse becomes Long.MIN_VALUE. Two bad inputs therefore compare equal,
		// and a bad input ranks below any real date.
		long ta = a == null ? Long.MIN_VALUE : a.getTime();
		long tb = b == null ? Long.MIN_VALUE : b.getTime();
		// The values are compared directly rather than subtracted, because subtracting from
		// Long.MIN_VALUE would overflow.
		return ta > tb ? 1 : (ta < tb ? -1 : 0);
	}

	/**
	 * Unix seconds of a time written in pattern, 0 when it does not match.
	 */
	public static long toTimestamp(String text, String pattern) {
		Date date = parseDate(text, pattern);
		// Milliseconds are divided down to seconds. A time exactly at the Unix epoch also gives 0,
		// the same result as text that does not match.
		return date == null ? 0 : date.getTime() / 1000;
	}

	public static long convertFormat(String text, String pattern) {
		return toTimestamp(text, pattern);
	}

	// ---- datelines (Unix seconds as text)

	/**
	 * A dateline (Unix seconds) in pattern, e.g. ("0", "yyyy") = "1970". Text that is not a
	 * number is returned as it is.
	 */
	public static String format(String seconds, String pattern) {
		// isDigitsOnly rejects signs and spaces, so "-5" or " 12" come back unchanged. Null or
		// empty input is also returned as given.
		if (TextUtils.isEmpty(seconds) || !TextUtils.isDigitsOnly(seconds)) {
			return seconds;
		}
		// Seconds are turned into milliseconds, so "86400" with "yyyy-MM-dd" is 1970-01-02 in UTC.
		// A digit string too long for a long makes parseLong throw.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000L));
	}

	public static String formatDate(String seconds, String pattern) {
		return format(seconds, pattern);
	}

	public static String formatTimestamp(String seconds, String pattern) {
		return format(seconds, pattern);
	}

	/**
	 * A dateline as "yyyy-MM-dd HH:mm".
	 */
	public static String formatDate(String seconds) {
		return format(seconds, DATELINE_PATTERN);
	}

	public static String formatDateline(String seconds) {
		return format(seconds, DATELINE_PATTERN);
	}

	public static String formatDateLine(String seconds) {
		return format(seconds, DATELINE_PATTERN);
	}

	// ---- files

	/**
	 * Deletes the file at path, if there is one.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// isFile rules out folders and missing paths. False therefore means either there was no
		// file or the delete failed.
		return file.isFile() && file.delete();
	}

	// ---- soft keyboard and pages

	/**
	 * Hides the soft keyboard of the activity's window.
	 */
	public static void hideSoftInput(Context context) {
		// A context that is not an activity has no window to take a token from, so the call does
		// nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		// peekDecorView returns null before the window's view exists instead of creating it.
		View view = ((Activity) context).getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the soft keyboard for the focused view of the activity.
	 */
	public static void showSoftInput(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		// If no view has focus, no keyboard is requested. SHOW_IMPLICIT also lets the system
		// decline the request.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Shows the soft keyboard when hidden, hides it when shown.
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS lets the toggle hide the keyboard unless it was forced open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Called as a form page hands its result back: the keyboard goes away first.
	 */
	public static void beforeLeave(Context context) {
		hideSoftInput(context);
	}

	/**
	 * Called as an empty post form is left without posting.
	 */
	public static void onPostAbandoned(Context context) {
		hideSoftInput(context);
	}

	/**
	 * Logs that the page tagged tag opened or closed.
	 */
	public static void markPage(String tag) {
		// Logs at info level under TAG, together with the current pageMode.
		Log.i(TAG, "page " + tag + " mode " + pageMode);
	}
}

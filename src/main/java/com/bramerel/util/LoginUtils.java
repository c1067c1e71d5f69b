/*
 * Rejects repeat taps across the whole app. One static timestamp, shared by every caller, records
 * the last accepted tap. isFastDoubleClick compares the clock against it while holding the class
 * lock.
 */
package com.bramerel.util;

/**
 * Guards buttons against a second tap right after the first.
 */
public class LoginUtils {

	// Taps closer together than this count as one.
	private static final long MIN_CLICK_INTERVAL = 800;

	/**
	 * Starts at 0, so the first call is always accepted. Only accepted taps move it forward;
	 * rejected taps leave it unchanged.
	 */
	private static long lastClickTime;

	private LoginUtils() {
	}

	/**
	 * True when called again within MIN_CLICK_INTERVAL ms of the last accepted tap. An accepted
	 * tap (false) starts a new interval.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * An alias with the same shared timing, so taps through either method count against the same
	 * 800 ms window.
	 */
	public static boolean isDoubleClick() {
		return isFastDoubleClick();
	}
}

/*
 * Stores the form hash from a login reply in UserSession, where CacheUtil.clear later blanks it.
 */
package com.bramerel.util;

/**
 * Values the whole app shares once a user is logged in.
 */
public class GlobalParams {

	private GlobalParams() {
	}

	/**
	 * Keeps the form hash from the login reply for later writes.
	 */
	public static void saveFormhash(String formhash) {
		UserSession.setFormHash(formhash);
	}
}

/*
 * Static text helpers: emptiness checks over Android TextUtils, a JSON-object test, an MD5 hex
 * digest, random strings, and forwarding to UrlUtil for checking replies and building addresses.
 * Several public methods are aliases of one another, so a change to the target method changes them
 * all.
 */
package com.bramerel.util;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本工具类
 */
public class TextUtil {

	private static final String TAG = "TextUtil";
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	private TextUtil() {
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !TextUtils.isEmpty(s);
	}

	/**
	 * True when every value is non-empty.
	 */
	public static boolean allFilled(String... values) {
		// An empty argument list returns true. A null array throws NullPointerException when the
		// loop starts.
		for (String value : values) {
			if (TextUtils.isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A usable server reply: not empty and not an HTML error page.
	 */
	public static boolean isValid(String response) {
		return UrlUtil.isValid(response);
	}

	public static boolean isValidResponse(String response) {
		return UrlUtil.isValid(response);
	}

	/**
	 * True when the text is a JSON object.
	 */
	public static boolean isJson(String text) {
		// Empty or null text is rejected before parsing.
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		try {
			// Parsed only as a test; a JSON array or plain text throws JSONException and yields
			// false.
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Image or avatar address from the server, with baseUrl in front of a bare path.
	 */
	public static String getImageUrl(String url) {
		return UrlUtil.fullUrl(url);
	}

	public static String formatUrl(String url) {
		return UrlUtil.fullUrl(url);
	}

	/**
	 * The parts are joined as they are, with no separators.
	 */
	public static String buildUrl(String... parts) {
		return UrlUtil.join(parts);
	}

	/**
	 * length random letters and digits.
	 */
	public static String randomString(int length) {
		// A length of 0 gives "". Each character is drawn with the shared java.util.Random.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes (32 characters).
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The digest covers the UTF-8 bytes, so non-ASCII text hashes the same on every
			// device. A null text throws NullPointerException.
			byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns the signed byte into 0 to 255, and %02x pads it to exactly two
				// digits, e.g. 10 gives "0a", so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An alias of md5, with the same 32-character output.
	 */
	public static String digest(String text) {
		return md5(text);
	}

	/**
	 * Writes the text to the log.
	 */
	public static void show(String text) {
		// String.valueOf makes null log as "null" rather than throwing.
		Log.i(TAG, String.valueOf(text));
	}
}

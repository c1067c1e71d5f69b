/*
 * Static helpers that classify a string as an http or https address and join a base address with a
 * relative path. The private constructor keeps the class from being instantiated.
 */
package cn.dorvalio.app.util;

/**
 * Tells web addresses from other links and paths, and puts a path on a base address.
 */
public class HttpUrlChecker {

	private HttpUrlChecker() {
	}

	/**
	 * True for an address starting with "http://" or "https://" (any case).
	 */
	public static boolean isHttpUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean isWebUrl(String url) {
		return isHttpUrl(url);
	}

	/**
	 * base + path with one "/" between them: ("http://h", "/a.png") and ("http://h", "a.png")
	 * both give "http://h/a.png".
	 */
	public static String toFullUrl(String base, String path) {
		// Both arguments must be non-null; a null base or path throws NullPointerException.
		if (path.startsWith("/")) {
			if (base.endsWith("/")) {
				return base + path.substring(1);
			}
			return base + path;
		}
		if (base.endsWith("/")) {
			return base + path;
		}
		return base + "/" + path;
	}
}

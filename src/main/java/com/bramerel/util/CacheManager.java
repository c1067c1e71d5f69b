/*
 * An on-disk key-value cache with one instance per folder, shared through a static map so callers
 * of a folder share one object and one lock. Each key is a file named TextUtil.md5(key); an
 * expiring entry adds a sibling ".expiry" file holding its deadline in epoch milliseconds. Texts
 * and serialized objects share these files, so a key must be read back with the getter that
 * matches how it was stored.
 */
package com.bramerel.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small file cache: each key is one file in the cache's folder (named by the key's MD5). Texts
 * are stored as UTF-8, other values with Java serialization. A text stored with an expiry reads as
 * missing once it has passed. Missing values read as null.
 */
public class CacheManager {

	private static final String DEFAULT_NAME = "CacheManager";
	/**
	 * Keyed by absolute path, so two File objects naming the same folder get the same instance.
	 */
	private static final Map<String, CacheManager> INSTANCES = new HashMap<String, CacheManager>();

	private final File dir;

	private CacheManager(File dir) {
		this.dir = dir;
	}

	// ---- caches

	/**
	 * The cache kept in folder dir.
	 */
	public static synchronized CacheManager get(File dir) {
		String path = dir.getAbsolutePath();
		CacheManager cache = INSTANCES.get(path);
		if (cache == null) {
			cache = new CacheManager(dir);
			INSTANCES.put(path, cache);
		}
		return cache;
	}

	public static CacheManager getByDir(File dir) {
		return get(dir);
	}

	/**
	 * The cache called name, in the app's cache folder.
	 */
	public static CacheManager get(Context context, String name) {
		return get(new File(context.getCacheDir(), name));
	}

	public static CacheManager getByName(Context context, String name) {
		return get(context, name);
	}

	public static CacheManager getInstance(Context context, String name) {
		return get(context, name);
	}

	/**
	 * The app's default cache.
	 */
	public static CacheManager get(Context context) {
		return get(context, DEFAULT_NAME);
	}

	public static CacheManager getInstance(Context context) {
		return get(context);
	}

	// ---- files

	private File file(String key) {
		return new File(dir, TextUtil.md5(key));
	}

	private File expiryFile(String key) {
		return new File(dir, TextUtil.md5(key) + ".expiry");
	}

	private synchronized void write(String key, byte[] data) {
		dir.mkdirs();
		// Deletes any old deadline, so a plain put makes the entry permanent; the timed put writes
		// a new deadline right after this.
		expiryFile(key).delete();
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized byte[] read(String key) {
		File file = file(key);
		File expiry = expiryFile(key);
		if (expiry.exists()) {
			String until = new String(readFile(expiry), StandardCharsets.UTF_8);
			// Past the deadline, both files are deleted, so later reads find nothing without
			// rechecking.
			if (System.currentTimeMillis() > Long.parseLong(until)) {
				file.delete();
				expiry.delete();
				return null;
			}
		}
		if (!file.exists()) {
			return null;
		}
		return readFile(file);
	}

	private static byte[] readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- texts

	public void put(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	/**
	 * Stores value, readable for the next seconds seconds.
	 */
	public synchronized void put(String key, String value, int seconds) {
		// The value is written first, which deletes any old deadline, and then the new deadline is
		// written. Reversing the order would let write delete the fresh deadline. The method is
		// synchronized across both writes, so no read sees the new value before its deadline
		// exists.
		put(key, value);
		// The 1000L operand makes the product long, so large second counts cannot overflow int; 60
		// seconds at time T gives T + 60000.
		long until = System.currentTimeMillis() + seconds * 1000L;
		try {
			FileOutputStream out = new FileOutputStream(expiryFile(key));
			try {
				out.write(String.valueOf(until).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putWithExpiry(String key, String value, int seconds) {
		put(key, value, seconds);
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public String get(String key) {
		return getAsString(key);
	}

	public String getString(String key) {
		return getAsString(key);
	}

	/**
	 * The stored text as a JSON object, null when missing or not JSON.
	 */
	public JSONObject getJsonObject(String key) {
		String text = getAsString(key);
		if (text == null) {
			return null;
		}
		try {
			// Text that is not a JSON object, such as a JSON array, also yields null.
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	// ---- objects

	/**
	 * Stores a Serializable value (e.g. a list of beans).
	 */
	public void put(String key, Object value) {
		// The overload is chosen at compile time: a String variable goes to the text put, but a
		// String held in an Object variable is serialized here. A non-Serializable value throws
		// NotSerializableException, which is printed, and the previous entry stays.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			write(key, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putObject(String key, Object value) {
		put(key, value);
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			// Bytes stored as text are not a serialization stream, so reading such a key here
			// fails with an IOException and returns null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object getObject(String key) {
		return getAsObject(key);
	}
}

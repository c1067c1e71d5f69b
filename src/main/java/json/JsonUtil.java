/*
 * Wraps org.json so callers never handle JSONException. root parses text or gives null, merged
 * flattens the reply through copy, and the many public parse and get names are aliases of a
 * handful of implementations. Getters accept a null object and substitute defaults, and
 * getJSONObject and getArray return new empty containers rather than null, so calls can be chained
 * without checks.
 */
package json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the forum server's replies, {"Variables":{...},"Message":{"messageval","messagestr"}}.
 * The parse methods return one merged object: the root keys, then the Message keys, then the
 * Variables keys on top (the "Variables" and "Message" objects themselves stay under their own
 * keys). Bad or empty input gives an empty object. The getters return "", 0, {} or [] when a
 * key is missing or null, and never throw.
 */
public class JsonUtil {

	private JsonUtil() {
	}

	// Root object of the text, or null when the text is not a JSON object.
	private static JSONObject root(String json) {
		// A null text gives null, the same as unparseable text.
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Later copies overwrite keys already present in to, which gives merged its layering.
	 */
	private static void copy(JSONObject from, JSONObject to) {
		if (from == null) {
			return;
		}
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// opt returns the stored value itself, so nested objects and arrays end up shared
				// between from and to, not duplicated.
				to.put(key, from.opt(key));
			} catch (JSONException e) {
				// a key with a value org.json refuses is left out
			}
		}
	}

	private static JSONObject merged(String json) {
		JSONObject result = new JSONObject();
		JSONObject root = root(json);
		if (root == null) {
			return result;
		}
		// The order sets priority: a Variables key hides a Message key of the same name, which
		// hides a root key; root {"a":1,"Variables":{"a":2}} gives a = 2, with "Variables" itself
		// still present.
		copy(root, result);
		copy(root.optJSONObject("Message"), result);
		copy(root.optJSONObject("Variables"), result);
		return result;
	}

	/**
	 * This and the parse and get names below all return merged, so they behave the same.
	 */
	public static JSONObject parseObject(String json) {
		return merged(json);
	}

	public static JSONObject parse(String json) {
		return merged(json);
	}

	public static JSONObject parseRoot(String json) {
		return merged(json);
	}

	public static JSONObject parseJson(String json) {
		return merged(json);
	}

	public static JSONObject parseData(String json) {
		return merged(json);
	}

	public static JSONObject parseResult(String json) {
		return merged(json);
	}

	public static JSONObject getVariables(String json) {
		return merged(json);
	}

	public static JSONObject getData(String json) {
		return merged(json);
	}

	public static JSONObject parseUserInfo(String json) {
		return merged(json);
	}

	// The root object as sent.
	public static JSONObject parseJsonObject(String json) {
		JSONObject root = root(json);
		// Unlike merged, keys stay where the server sent them.
		return root == null ? new JSONObject() : root;
	}

	// The "Message" object ({messageval, messagestr}).
	public static JSONObject parseMessageJson(String json) {
		// A missing Message, or unparseable text, gives {} because getJSONObject accepts a null
		// object.
		return getJSONObject("Message", root(json));
	}

	public static JSONObject getMessage(String json) {
		return parseMessageJson(json);
	}

	public static JSONObject parseMessage(String json) {
		return parseMessageJson(json);
	}

	public static String getString(String key, JSONObject obj) {
		// isNull is true for a missing key and for JSON null, so both give ""; a number or boolean
		// becomes its text, so 12 gives "12", and a nested object gives its JSON text.
		if (obj == null || obj.isNull(key)) {
			return "";
		}
		return obj.opt(key).toString();
	}

	public static String getStringValue(String key, JSONObject obj) {
		return getString(key, obj);
	}

	public static String getStringSafe(String key, JSONObject obj) {
		return getString(key, obj);
	}

	public static String getValue(String key, JSONObject obj) {
		return getString(key, obj);
	}

	public static String getId(String key, JSONObject obj) {
		return getString(key, obj);
	}

	public static int getInt(String key, JSONObject obj) {
		if (obj == null) {
			return 0;
		}
		// optInt also converts numeric strings and truncates doubles, so "7" and 7.9 both give 7;
		// anything else gives 0.
		return obj.optInt(key, 0);
	}

	public static int getNumber(String key, JSONObject obj) {
		return getInt(key, obj);
	}

	public static double getDouble(String key, JSONObject obj) {
		if (obj == null) {
			return 0;
		}
		// optDouble likewise parses numeric strings; a missing or non-numeric value gives 0.
		return obj.optDouble(key, 0);
	}

	public static double getDecimal(String key, JSONObject obj) {
		return getDouble(key, obj);
	}

	public static JSONObject getJSONObject(String key, JSONObject obj) {
		// optJSONObject gives null for a missing key or a value that is not an object; either
		// becomes a new empty object, so writing to the result then leaves obj unchanged.
		JSONObject result = obj == null ? null : obj.optJSONObject(key);
		return result == null ? new JSONObject() : result;
	}

	public static JSONObject getJsonObject(String key, JSONObject obj) {
		return getJSONObject(key, obj);
	}

	public static JSONObject getObject(String key, JSONObject obj) {
		return getJSONObject(key, obj);
	}

	public static JSONObject getField(String key, JSONObject obj) {
		return getJSONObject(key, obj);
	}

	public static JSONArray getArray(String key, JSONObject obj) {
		// Same rule for arrays: a missing key or a value that is not an array gives a new empty
		// JSONArray.
		JSONArray result = obj == null ? null : obj.optJSONArray(key);
		return result == null ? new JSONArray() : result;
	}

	public static JSONArray getJsonArray(String key, JSONObject obj) {
		return getArray(key, obj);
	}

	public static JSONArray getJSONArray(String key, JSONObject obj) {
		return getArray(key, obj);
	}
}

package com.evbevex.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON object of a server reply. Only the constructor throws: a missing key gives null
 * (or the default given) instead of an exception.
 */
public class JSONUtil {

	private JSONObject mJson;

	/**
	 * Throws JSONException when the text is not a JSON object, also for "", "null" and null.
	 */
	public JSONUtil(String json) throws JSONException {
		// String.valueOf turns null into "null", so null input throws JSONException, not
		// NullPointerException.
		mJson = new JSONObject(String.valueOf(json));
	}

	/**
	 * The value as text (numbers too), or null when the key is missing or JSON null.
	 */
	public String getString(String key) {
		// isNull covers both a missing key and JSON null; optString alone would give "" or "null".
		return mJson.isNull(key) ? null : mJson.optString(key);
	}

	/**
	 * The value as int (numeric strings too), or defValue when missing or not a number.
	 */
	public int getInt(String key, int defValue) {
		// Android's JSONObject coerces here: "12" gives 12 and 3.7 gives 3.
		return mJson.optInt(key, defValue);
	}

	/**
	 * Numeric strings are parsed too; defValue when missing or not a number.
	 */
	public double getDouble(String key, double defValue) {
		return mJson.optDouble(key, defValue);
	}

	/**
	 * 1 for true (or 1), 0 for false (or 0), -1 when the key is missing or holds anything else.
	 */
	public int getBoolean(String key) {
		// A missing key gives "", which matches neither set and so returns -1.
		String value = mJson.optString(key);
		if ("true".equalsIgnoreCase(value) || "1".equals(value))
			return 1;
		if ("false".equalsIgnoreCase(value) || "0".equals(value))
			return 0;
		return -1;
	}

	/**
	 * The nested object, or null when missing or not an object.
	 */
	public JSONObject getJSONObject(String key) {
		return mJson.optJSONObject(key);
	}

	/**
	 * The nested array, or null when missing or not an array.
	 */
	public JSONArray getJSONArray(String key) {
		return mJson.optJSONArray(key);
	}
}

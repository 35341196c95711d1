/*
 * Normalises loosely typed JSON values: toJSONArray and toJSONObject accept null, an already
 * parsed value, JSON text or any other object, and toLm chains toJSONArray into toListMap while
 * toStringArray also starts from toJSONArray.
 */
package com.talvoto.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conversions of the "data" that MvcCallback hands over (a fastjson JSONArray or JSONObject, or
 * its JSON text).
 */
public class ListUtil {

	/**
	 * Each element as a map; a null array gives an empty list.
	 */
	public static List<Map<String, Object>> toListMap(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array != null) {
			for (int i = 0, len = array.size(); i < len; i++) {
				// A JSONObject is itself a Map, so it goes into the list directly.
				list.add(array.getJSONObject(i));
			}
		}
		return list;
	}

	public static List<Map<String, Object>> toLm(Object array) {
		return toListMap(toJSONArray(array));
	}

	public static JSONArray toJSONArray(Object obj) {
		if (obj == null || obj instanceof JSONArray) {
			// null passes through, so toLm(null) gives an empty list but toStringArray(null)
			// throws NullPointerException at ja.size().
			return (JSONArray) obj;
		}
		if (obj instanceof String) {
			return JSON.parseArray((String) obj);
		}
		// Other objects are converted by fastjson; the cast throws ClassCastException when the
		// result is not an array, for example for a Map.
		return (JSONArray) JSON.toJSON(obj);
	}

	public static JSONObject toJSONObject(Object obj) {
		if (obj == null || obj instanceof JSONObject) {
			return (JSONObject) obj;
		}
		if (obj instanceof String) {
			return JSON.parseObject((String) obj);
		}
		return (JSONObject) JSON.toJSON(obj);
	}

	/**
	 * The value under key of each element.
	 */
	public static String[] toStringArray(Object array, String key) {
		JSONArray ja = toJSONArray(array);
		String[] strs = new String[ja.size()];
		for (int i = 0; i < strs.length; i++) {
			// An element without key yields null in its slot.
			strs[i] = ja.getJSONObject(i).getString(key);
		}
		return strs;
	}

	/**
	 * Appends src to dest, which keeps its identity.
	 */
	public static void copyTo(List<Map<String, Object>> src, List<Map<String, Object>> dest) {
		dest.addAll(src);
	}
}

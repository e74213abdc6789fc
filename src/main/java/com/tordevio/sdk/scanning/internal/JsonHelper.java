package com.tordevio.sdk.scanning.internal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	public static boolean hasNotNull(JSONObject json, String key) {
		return json.has(key) && !json.isNull(key);
	}
	
	/**
	 * Descends to the item right before the requested item, or returns null
	 * if a step along the path is missing or null.
	 */
	protected static JSONObject descend(JSONObject json, String[] path) throws JSONException {
		JSONObject j = json;
		for(int i=0; i<path.length - 1; i++) {
			if(hasNotNull(j, path[i])) {
				j = j.getJSONObject(path[i]);
			} else {
				j = null;
				break;
			}
		}
		return j;
	}
	
	public static JSONObject getDeepJSONObject(JSONObject json, String[] path) throws JSONException {
		JSONObject j = descend(json, path);
		String objName = path[path.length-1];
		if(j != null && hasNotNull(j, objName)) {
			return j.getJSONObject(objName);
		} else {
			return null;
		}
	}
	
	public static JSONArray getDeepJSONArray(JSONObject json, String[] path) throws JSONException {
		JSONObject j = descend(json, path);
		String arrayName = path[path.length-1];
		if(j != null && hasNotNull(j, arrayName)) {
			return j.getJSONArray(arrayName);
		} else {
			return null;
		}
	}

	/**
	 * Parses dates in the format:
	 * yyyy-MM-dd'T'HH:mm:ss'Z'
	 * 
	 * This is always assumed to be in GMT.
	 */
	public static Date parseDate(String s) throws ParseException {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. A
		// literal 'Z' is matched, with the zone forced to GMT.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.parse(s);
	}
}

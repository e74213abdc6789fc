package com.tordevio.sdk.util;

import java.util.Collection;

/**
 * String helpers.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * True for a string that is neither null nor empty.
	 */
	public static boolean isValid(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Joins the items' string forms with commas.
	 */
	public static String join(Collection<?> items) {
		return join(items, ",");
	}

	public static String join(Collection<?> items, String separator) {
		StringBuilder joined = new StringBuilder();
		for (Object item : items) {
			// Tests the text so far, not the item's position. So ["", "a"] gives "a", but ["a",
			// ""] gives "a,". A null item appends "null".
			if (joined.length() > 0) {
				joined.append(separator);
			}
			joined.append(item);
		}
		return joined.toString();
	}
}

package com.tordevio.sdk.util;

import com.google.gson.annotations.SerializedName;

/**
 * The image of a dashboard info card and where it stands beside the card's text.
 */
public class InfoImage {

	public enum Position {
		/**
		 * The server sends lower-case names. An unrecognised value leaves position null.
		 */
		@SerializedName("top") TOP,
		@SerializedName("bottom") BOTTOM,
		@SerializedName("left") LEFT,
		@SerializedName("right") RIGHT
	}

	public String url;
	public Position position;
}

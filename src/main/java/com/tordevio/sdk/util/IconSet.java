package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The URLs of one icon drawn for each screen density bucket.
 */
public class IconSet implements Parcelable {

	@SerializedName("mdpi")
	protected String mdpi;
	@SerializedName("hdpi")
	protected String hdpi;
	@SerializedName("xhdpi")
	protected String xhdpi;
	@SerializedName("xxhdpi")
	protected String xxhdpi;
	@SerializedName("xxxhdpi")
	protected String xxxhdpi;

	/**
	 * The URL drawn for the bucket of densityDpi, or null when that bucket has none.
	 */
	public String forDensity(int densityDpi) {
		// Returns the exact bucket only. forBestDensity falls back to a neighbouring bucket.
		return urls()[bucket(densityDpi)];
	}

	/**
	 * The URL of the bucket of densityDpi, or else of the nearest bucket that has one, preferring
	 * the sharper one.
	 */
	public String forBestDensity(int densityDpi) {
		String[] urls = urls();
		int bucket = bucket(densityDpi);
		// At each distance the sharper bucket is tried first. Example: at 320 dpi with xhdpi empty
		// but hdpi and xxhdpi set, this gives xxhdpi. Returns null only if all five are null.
		for (int distance = 0; distance < urls.length; distance++) {
			if (bucket + distance < urls.length && urls[bucket + distance] != null) {
				return urls[bucket + distance];
			}
			if (bucket - distance >= 0 && urls[bucket - distance] != null) {
				return urls[bucket - distance];
			}
		}
		return null;
	}

	private String[] urls() {
		// Array index equals the result of bucket(): 0 is mdpi, 4 is xxxhdpi.
		return new String[] {mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi};
	}

	private static int bucket(int densityDpi) {
		// The bounds are upper limits. Example: 420 dpi falls into xxhdpi, and anything above 480
		// is xxxhdpi.
		if (densityDpi <= 160) {
			return 0;
		} else if (densityDpi <= 240) {
			return 1;
		} else if (densityDpi <= 320) {
			return 2;
		} else if (densityDpi <= 480) {
			return 3;
		}
		return 4;
	}

	public IconSet() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	protected IconSet(Parcel in) {
		mdpi = in.readString();
		hdpi = in.readString();
		xhdpi = in.readString();
		xxhdpi = in.readString();
		xxxhdpi = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mdpi);
		dest.writeString(hdpi);
		dest.writeString(xhdpi);
		dest.writeString(xxhdpi);
		dest.writeString(xxxhdpi);
	}

	public static final Parcelable.Creator<IconSet> CREATOR = new Parcelable.Creator<IconSet>() {
		public IconSet createFromParcel(Parcel in) {
			return new IconSet(in);
		}

		public IconSet[] newArray(int size) {
			return new IconSet[size];
		}
	};
}

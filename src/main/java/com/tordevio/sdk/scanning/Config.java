package com.tordevio.sdk.scanning;

/**
 * Settings shared by the scanning SDK.
 */
public class Config {
	/** Log tag used by the scanning SDK */
	public static final String TAG = "eleos-mobile-sdk.scan";
}

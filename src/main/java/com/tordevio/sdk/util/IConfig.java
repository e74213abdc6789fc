package com.tordevio.sdk.util;

/**
 * The app's identity and the backend hosts it talks to, as the SDK's managers need them.
 */
public interface IConfig {

	String getClientKey();

	String getDeviceId();

	String getDeviceVersion();

	String getAppName();

	String getAppVersion();

	String getDeviceName();

	String getOsVersion();

	String getDensity();

	/**
	 * This is the host for most requests. getDriveAxleBaseUrl names a separate one.
	 */
	String getBaseUrl();

	String getDriveAxleBaseUrl();

	String getTag();
}

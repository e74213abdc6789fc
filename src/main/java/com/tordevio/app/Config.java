/*
 * Supplies the IConfig values the SDK reads. Device and app details live in static fields that
 * Application.onCreate fills once through the static setters, and the getters of any instance
 * return them. Fields left unset report "?", while the base URLs and tag are fixed constants.
 */
package com.tordevio.app;

import com.tordevio.sdk.util.IConfig;

public class Config implements IConfig {

	/**
	 * Static, so values set once at startup are seen by every Config instance.
	 */
	protected static String sDeviceId = "?";
	protected static String sDeviceVersion = "?";
	protected static String sAppName = "?";
	protected static String sAppVersion = "?";
	protected static String sDeviceName = "?";
	protected static String sOsVersion = "?";
	protected static String sDensity = "?";

	protected IConfig mConfig;
	protected static String sClientKey = "?";

	/**
	 * The key read from resources at startup, or "?" if that step did not run or failed before it.
	 */
	@Override
	public String getClientKey() {
		return sClientKey;
	}

	public static void setDeviceId(String sDeviceId) {
		Config.sDeviceId = sDeviceId;
	}

	public static void setDeviceVersion(String sDeviceVersion) {
		Config.sDeviceVersion = sDeviceVersion;
	}

	public static void setAppName(String sAppName) {
		Config.sAppName = sAppName;
	}

	public static void setAppVersion(String sAppVersion) {
		Config.sAppVersion = sAppVersion;
	}

	public static void setDeviceName(String sDeviceName) {
		Config.sDeviceName = sDeviceName;
	}

	public static void setOsVersion(String sOsVersion) {
		Config.sOsVersion = sOsVersion;
	}

	public static void setDensity(String sDensity) {
		Config.sDensity = sDensity;
	}

	public static void setClientKey(String sClientKey) {
		Config.sClientKey = sClientKey;
	}

	@Override
	public String getDeviceId() {
		return sDeviceId;
	}

	@Override
	public String getDeviceVersion() {
		return sDeviceVersion;
	}

	@Override
	public String getAppName() {
		return sAppName;
	}

	@Override
	public String getAppVersion() {
		return sAppVersion;
	}

	@Override
	public String getDeviceName() {
		return sDeviceName;
	}

	@Override
	public String getOsVersion() {
		return sOsVersion;
	}

	@Override
	public String getDensity() {
		return sDensity;
	}

	/**
	 * Fixed endpoints, the same for every build and device.
	 */
	@Override
	public String getBaseUrl() {
		return "https://platform.mobile-platform.example";
	}

	@Override
	public String getDriveAxleBaseUrl() {
		return "https://secure.mobile-platform.example";
	}

	@Override
	public String getTag() {
		// Constant tag the SDK gets from getTag.
		return "app-mobile";
	}

}

/*
 * Holds three flags, fixed by the constructor and each with a getter, saying whether detailed
 * logging is on for the inmotion, document upload and navigation areas.
 */
package com.tordevio.sdk.util;

/**
 * Which parts of the app the server asks to log in detail.
 */
public class RemoteLogging {

	protected boolean inmotionEnabled;
	protected boolean documentUploadEnabled;
	protected boolean navigationEnabled;

	public RemoteLogging(boolean inmotionEnabled, boolean documentUploadEnabled, boolean navigationEnabled) {
		this.inmotionEnabled = inmotionEnabled;
		this.documentUploadEnabled = documentUploadEnabled;
		this.navigationEnabled = navigationEnabled;
	}

	public boolean isInmotionEnabled() {
		return inmotionEnabled;
	}

	public boolean isDocumentUploadEnabled() {
		return documentUploadEnabled;
	}

	public boolean isNavigationEnabled() {
		return navigationEnabled;
	}
}

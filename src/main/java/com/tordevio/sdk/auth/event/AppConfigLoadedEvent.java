package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.AppConfig;

/**
 * Event carrying the login-screen configuration loaded from the server.
 */
public class AppConfigLoadedEvent {

    protected AppConfig mAppConfig;

    /**
     * Keeps the reference as given, so later changes to that AppConfig show through.
     */
    public AppConfigLoadedEvent(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }
}

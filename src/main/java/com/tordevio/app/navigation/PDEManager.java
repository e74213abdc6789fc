package com.tordevio.app.navigation;

import android.app.Application;

/**
 * Application-wide manager for the map's platform data extension. Navigation only holds it; no
 * call of the app uses it yet.
 */
public class PDEManager {

    protected Application mApplication;

    /**
     * Takes the Application, so holding it keeps no activity alive.
     */
    public PDEManager(Application application) {
        mApplication = application;
    }
}

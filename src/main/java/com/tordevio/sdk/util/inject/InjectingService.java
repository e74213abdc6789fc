/*
 * Service that injects its fields from the application's object graph during onCreate, after the
 * platform setup.
 */
package com.tordevio.sdk.util.inject;

import android.app.Service;

/**
 * Superclass for all injecting services.
 */
public abstract class InjectingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}

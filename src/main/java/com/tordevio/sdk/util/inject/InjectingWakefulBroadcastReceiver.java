/*
 * Wakeful receiver that injects its fields from the application's object graph each time onReceive
 * runs. Subclasses that override onReceive should call super first so the fields are set.
 */
package com.tordevio.sdk.util.inject;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public abstract class InjectingWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }

    private void inject(Context context) {
        ((InjectingApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }
}

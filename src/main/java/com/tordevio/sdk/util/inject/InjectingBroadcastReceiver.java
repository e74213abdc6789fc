/*
 * Receiver that injects its fields from the application's object graph on each onReceive.
 * Subclasses that override onReceive need to call super first.
 */
package com.tordevio.sdk.util.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InjectingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }

    private void inject(Context context) {
        ((InjectingApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }
}

/*
 * Turns connectivity broadcasts into one bus event for each regained connection. Each broadcast
 * reads the active network, and a NetworkAquiredEvent is posted only when that reading changes the
 * state remembered in mConnected from false to true.
 */
package com.tordevio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

/**
 * Watches connectivity changes and posts a NetworkAquiredEvent when the device goes from no
 * connection to a connection.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Starts as true, so the first broadcast this instance sees posts nothing even if it reports a
     * connection. Only a broadcast that shows no connection arms the next posting.
     */
    protected boolean mConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        boolean connected = info != null && info.isConnected();
        if (connected && !mConnected) {
            EventBus.getDefault().post(new NetworkAquiredEvent());
        }
        mConnected = connected;
    }
}

package com.tordevio.app;

import com.tordevio.sdk.util.inject.InjectingBroadcastReceiver;

/**
 * Receiver injected through AppModule; it has no behaviour of its own beyond the injection of its
 * superclass.
 */
public class UpdateReceiver extends InjectingBroadcastReceiver {
}

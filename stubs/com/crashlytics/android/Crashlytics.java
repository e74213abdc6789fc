// Stand-in for Fabric Crashlytics (com.crashlytics.android), which the Maven registry does not serve.
// There is no crash-report service: the user identifier is kept and exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String LOG_TAG = "Crashlytics";

    private static String sUserIdentifier;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void logException(Throwable throwable) {
        Log.e(LOG_TAG, "Non-fatal exception (user " + sUserIdentifier + ")", throwable);
    }
}

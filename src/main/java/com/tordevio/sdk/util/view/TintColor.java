package com.tordevio.sdk.util.view;

import android.content.Context;

import com.tordevio.sdk.util.R;
import com.tordevio.sdk.util.inject.InjectingApplication;

/**
 * The tint colour of the Colored views: the client's colour held by the InjectingApplication, or
 * the default colour when the application is not one.
 */
class TintColor {

    static String of(Context context) {
        // The application context is checked, not the given one, so an activity's or service's
        // context still finds the InjectingApplication.
        Context application = context.getApplicationContext();
        if (application instanceof InjectingApplication) {
            return ((InjectingApplication) application).getTintColor();
        }
        return context.getString(R.string.default_primary_color);
    }
}

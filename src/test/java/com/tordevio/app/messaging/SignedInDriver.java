package com.tordevio.app.messaging;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Screens;

import org.robolectric.Robolectric;

/**
 * Signs DRIVER1 in through the sign-in screen, then opens the app's screens as its menu actions
 * start them, and reads what they show.
 */
public final class SignedInDriver {

    /**
     * The sign-in screen is kept so menu intents can be looked up from it.
     */
    private final LoginActivity mLogin;

    public SignedInDriver() {
        mLogin = DriverSignIn.signIn();
    }

    /** The intent the signed-in driver's menu action labelled label starts. */
    public Intent intentOf(String label) {
        return DriverSignIn.menuIntent(mLogin, label);
    }

    /** Starts the screen of the menu action labelled label. */
    public <T extends Activity> T open(Class<T> screen, String label) {
        return Robolectric.buildActivity(screen, intentOf(label)).setup().get();
    }

    /** Waits until the screen shows text, laying it out as a frame would. */
    public static void waitForText(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        Screens.waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> {
            // Measures and lays out the screen at 480 by 1600 px on every poll. Robolectric draws
            // no frames, so without this a list's rows would not be created.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            return Screens.texts(root).contains(text);
        });
    }
}

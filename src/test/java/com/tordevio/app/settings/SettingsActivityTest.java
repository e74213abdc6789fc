/*
 * Tests the settings screen a signed-in driver opens. A changed checkbox must be stored in the
 * identity's custom settings and the screen must show an update time. Pressing back must finish
 * the screen. Before each test the screen is built and set up through an ActivityController kept
 * in a field, so a test can later drive it through pause, stop and destroy. The event bus is reset
 * after each test.
 */
package com.tordevio.app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    /**
     * Kept beside the activity so a test can run the rest of its lifecycle.
     */
    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mSettings;

    /** Signs the stand-in's driver in, then opens settings as the drawer's Settings item does. */
    @Before
    public void signInAndOpenSettings() {
        LoginActivity login = DriverSignIn.signIn();

        mController = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(login, SettingsActivity.class)).setup();
        mSettings = mController.get();
    }

    @Test
    public void changedSettingIsStoredAndSentToTheServer() {
        View screen = mSettings.getWindow().getDecorView();
        // The identity's custom settings form comes from the stand-in's sync.
        Screens.waitFor("the settings form", () -> Screens.texts(screen).contains("Text me about new loads"));
        // findViewById returns the first view with checkbox_view, which the test expects to be the
        // text-alerts box.
        CheckBox textAlerts = screen.findViewById(R.id.checkbox_view);
        assertFalse(textAlerts.isChecked());

        textAlerts.performClick();

        // Verify sends the change; the stand-in keeps it and answers with the driver's settings.
        Screens.waitFor("the saved setting", () -> {
            JsonObject custom = Prefs.getIdentity(mSettings).getCustom();
            // has is checked first because get returns null for a missing key, and getAsBoolean
            // would then fail.
            return custom.has("TEXT_ALERTS") && custom.get("TEXT_ALERTS").getAsBoolean();
        });
        Screens.waitFor("the update time", () -> Screens.texts(screen).contains("Updated "));
        // The change must not be written under PREF_SAVED_SETTINGS in the default shared
        // preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mSettings).contains("PREF_SAVED_SETTINGS"));
        // The box must still be checked after the server's answer.
        assertTrue(textAlerts.isChecked());
    }

    @Test
    public void backLeavesSettingsAndItsForm() {
        Screens.waitFor("the settings form",
                () -> Screens.texts(mSettings.getWindow().getDecorView()).contains("Text me about new loads"));
        mSettings.onBackPressed();
        assertTrue(mSettings.isFinishing());
        // Runs the rest of the lifecycle, so tearing down the screen with its form loaded is
        // exercised.
        mController.pause().stop().destroy();
    }
}

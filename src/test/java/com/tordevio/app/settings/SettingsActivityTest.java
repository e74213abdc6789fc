package com.tordevio.app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.stubs.backend.BackendStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    private SettingsActivity mSettings;

    /** Signs the stand-in's driver in, then opens settings as the drawer's Settings item does. */
    @Before
    public void signInAndOpenSettings() {
        BackendStandIn.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitFor("the sign-in form", () -> login.findViewById(R.id.login) != null);
        ((EditText) login.findViewById(R.id.username)).setText("DRIVER1");
        ((EditText) login.findViewById(R.id.password)).setText("truck123");
        ((CheckBox) login.findViewById(R.id.termsCheckBox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        Screens.waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);

        mSettings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(login, SettingsActivity.class)).setup().get();
    }

    @Test
    public void changedSettingIsStoredAndSentToTheServer() {
        View screen = mSettings.getWindow().getDecorView();
        // The identity's custom settings form comes from the stand-in's sync.
        Screens.waitFor("the settings form", () -> Screens.texts(screen).contains("Text me about new loads"));
        CheckBox textAlerts = screen.findViewById(R.id.checkbox_view);
        assertFalse(textAlerts.isChecked());

        textAlerts.performClick();

        // Verify sends the change; the stand-in keeps it and answers with the driver's settings.
        Screens.waitFor("the saved setting", () -> {
            JsonObject custom = Prefs.getIdentity(mSettings).getCustom();
            return custom.has("TEXT_ALERTS") && custom.get("TEXT_ALERTS").getAsBoolean();
        });
        Screens.waitFor("the update time", () -> Screens.texts(screen).contains("Updated "));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mSettings).contains("PREF_SAVED_SETTINGS"));
        assertTrue(textAlerts.isChecked());
    }
}

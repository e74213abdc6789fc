/*
 * Drives the sign-in screen under Robolectric against the backend that DriverSignIn.startApp
 * brings up. Each test fills in the username and password, ticks the terms box and clicks login,
 * then idles the main looper through Screens.waitFor until the outcome appears. The right password
 * must start DashboardActivity and store the driver's identity. A wrong one must show the server's
 * message in an alert and store no identity.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mActivity;

    @Before
    public void openSignIn() {
        // Runs before the activity is built, so the backend and the manifest's content providers
        // already exist when LoginActivity sets up.
        DriverSignIn.startApp();
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login view can be missing right after setup, so the test idles until it exists
        // before any test touches the form.
        Screens.waitFor("the sign-in form", () -> mActivity.findViewById(R.id.login) != null);
    }

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    private void signIn(String username, String password) {
        ((EditText) mActivity.findViewById(R.id.username)).setText(username);
        ((EditText) mActivity.findViewById(R.id.password)).setText(password);
        ((CheckBox) mActivity.findViewById(R.id.termsCheckBox)).setChecked(true);
        mActivity.findViewById(R.id.login).performClick();
    }

    @Test
    public void signsTheDriverIntoTheDashboard() {
        signIn("DRIVER1", "truck123");

        // Peeks rather than pops, so the wait leaves the intent in the queue for the next line to
        // take.
        Screens.waitFor("the dashboard", () -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DRIVER1", Prefs.getIdentity(mActivity).getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn("DRIVER1", "wrong");

        Screens.waitFor("the failure alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals("Invalid username or password.", message.getText().toString());
        // A failed sign-in must leave no identity in Prefs.
        assertTrue(!Prefs.hasIdentity(mActivity));
    }
}

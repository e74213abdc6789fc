/*
 * Checks that a signed-in driver's dashboard shows the truck summary card with the expected truck
 * text. The test signs in, builds the dashboard from the screen that sign-in started, and polls
 * until the summary view is shown and holds that text. The event bus is reset after each test.
 */
package com.tordevio.app.mytruck;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTruckCardTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Test
    public void dashboardCardShowsTheDriversTruck() {
        LoginActivity signedIn = DriverSignIn.signIn();
        // The dashboard is built from the intent the sign-in screen started, not from a fresh
        // intent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(signedIn).getNextStartedActivity()).setup().get();

        Screens.waitFor("the truck's summary", () -> {
            // The view may not be inflated yet, so the check tests for null and visibility before
            // reading its texts.
            View summary = dashboard.findViewById(R.id.mytruck_summary);
            return summary != null && summary.isShown()
                    && Screens.texts(summary).contains("2021 Freightliner Cascadia, 53' dry van");
        });
    }
}

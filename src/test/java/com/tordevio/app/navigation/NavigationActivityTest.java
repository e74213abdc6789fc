/*
 * A single Robolectric test covers the navigation screen. It signs in, grants fine location and
 * simulates a GPS fix. It then opens navigation from the dashboard's stop button and checks the
 * load's truck in the route options. After that it waits for the route and for its log to be sent.
 * Finally it uses choose to reopen the options and read back the trailer count the screen keeps
 * for two truck types.
 */
package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Test
    public void computesARouteToTheLoadsCurrentStop() {
        LoginActivity signedIn = DriverSignIn.signIn();
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before the fix is simulated, so the app is allowed to read the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4406);
        here.setLongitude(-86.1);
        here.setTime(System.currentTimeMillis());
        // The simulated fix becomes the location from which the route to the current stop is
        // computed.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(signedIn).getNextStartedActivity()).setup().get();
        Screens.waitFor("the stop's navigation button", () -> {
            View button = dashboard.findViewById(R.id.button_navigation);
            return button != null && button.isShown();
        });
        dashboard.findViewById(R.id.button_navigation).performClick();
        Intent navigate = shadowOf(dashboard).getNextStartedActivity();

        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, navigate).setup().get();
        Screens.waitFor("the route options", () -> options(navigation) != null && options(navigation).getView() != null);
        // The load's truck, in the feet and pounds the options show.
        View options = options(navigation).getView();
        assertEquals("13.5", ((TextView) options.findViewById(R.id.truck_height)).getText().toString());
        assertEquals("79366", ((TextView) options.findViewById(R.id.truck_weight)).getText().toString());
        options.findViewById(R.id.done_button).performClick();
        // The route counts as ready only when Start is enabled and the progress view is gone. An
        // error alert would fail the check on the next line.
        Screens.waitFor("the route", () -> navigation.findViewById(R.id.startNavigation).isEnabled()
                && navigation.findViewById(R.id.route_progress).getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The finished route analysis is logged to files/route_logs; the server takes the log.
        File logs = new File(app.getFilesDir(), "route_logs");
        // isDirectory is checked first, so list() is not called on a missing directory. An empty
        // directory is taken to mean that the server has taken every log.
        Screens.waitFor("the route log to be sent", () -> logs.isDirectory() && logs.list().length == 0);

        // A tractor's trailer choices differ; back on no truck type, "No trailer" means none.
        assertEquals(Integer.valueOf(2), choose(navigation, 2, 1).truck.trailerCount);
        assertEquals(Integer.valueOf(0), choose(navigation, 0, 0).truck.trailerCount);
    }

    /** Picks the truck type and trailer count at these positions; returns the options the screen then keeps. */
    private static NavigationOptions choose(NavigationActivity navigation, int truckType, int trailerCount) {
        // Tapping the options container is what opens the route options dialog.
        navigation.findViewById(R.id.options_container).performClick();
        android.app.Fragment[] shown = {null};
        Screens.waitFor("the route options", () -> (shown[0] = options(navigation)) != null && shown[0].getView() != null);
        ((Spinner) shown[0].getView().findViewById(R.id.truckType)).setSelection(truckType);
        // Idling the looper after the truck type is chosen lets the trailer spinner update its
        // choices before a position is picked from them.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) shown[0].getView().findViewById(R.id.trailer_count)).setSelection(trailerCount);
        shown[0].getView().findViewById(R.id.done_button).performClick();
        // The dialog must be gone before it is reopened. Otherwise the lookup below could return
        // the old fragment.
        Screens.waitFor("the options to close", () -> options(navigation) == null);
        navigation.findViewById(R.id.options_container).performClick();
        Screens.waitFor("the route options", () -> options(navigation) != null);
        // Reopening the dialog shows the options that the screen now holds, passed in its
        // arguments under NAV_OPTIONS_KEY.
        NavigationOptions kept = options(navigation).getArguments().getParcelable("NAV_OPTIONS_KEY");
        ((android.app.DialogFragment) options(navigation)).dismiss();
        Screens.waitFor("the options to close", () -> options(navigation) == null);
        return kept;
    }

    private static android.app.Fragment options(NavigationActivity navigation) {
        // This returns null whenever the route options dialog is not attached.
        return navigation.getFragmentManager().findFragmentByTag("fragment_route_options");
    }
}

/*
 * Exercises DashboardActivity for a driver signed in through DriverSignIn. @Before builds the
 * dashboard from the intent the sign-in screen started. Each test then opens the drawer or waits
 * for cards, and reads texts through Screens or the intents the dashboard starts. clickMenuItem is
 * the shared way into the drawer: it empties the started-activity queue, clicks the labelled item
 * on one pager page and returns the first intent aimed at this app's package or at a dial action.
 * Cards and drawer pages fill in after backend replies, so checks go through Screens.waitFor,
 * which idles the main looper between tries.
 */
package com.tordevio.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.action.DrawerPagerAdapter;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.WebAppInterface;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.web.WebActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    /**
     * Rebuilt before every test, so no test sees the drawer page, fragments or started intents of
     * another.
     */
    private DashboardActivity mDashboard;

    /** Signs the stand-in's driver in and opens the dashboard with the intent LoginActivity starts. */
    @Before
    public void signInToTheDashboard() {
        LoginActivity login = DriverSignIn.signIn();

        // getNextStartedActivity pops the dashboard intent, so the queue holds only what the
        // dashboard itself starts later.
        mDashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheIdentitysDashboardCards() {
        // Each title is matched with a trailing newline, because Screens.texts ends every visible
        // text with one, so a title must end a shown line and not merely appear inside a longer
        // text.
        String[] cards = {"My Loads", "Messages", "News", "To-Dos", "Pay", "My Truck", "Hours of Service", "Safety first"};
        Screens.waitFor("the dashboard cards", () -> {
            String shown = Screens.texts(mDashboard.getWindow().getDecorView());
            for (String card : cards) {
                if (!shown.contains(card + "\n")) {
                    return false;
                }
            }
            // Cards fill in from the stand-in: the load and the count of loads in transit, the pay
            // summary, the truck.
            return shown.contains("Acme Freight") && shown.contains("\n1\nActive\n") && shown.contains("Year to date")
                    && shown.contains("2021 Freightliner Cascadia, 53' dry van");
        });
    }

    @Test
    public void drawerOpensTheMenusScreens() {
        DrawerLayout drawer = mDashboard.findViewById(R.id.drawer_layout);
        // The drawer is opened before clickMenuItem, which clicks items on the drawer's pages.
        drawer.openDrawer(GravityCompat.START);

        assertEquals(LoadListActivity.class.getName(), clickMenuItem(0, "Loads").getComponent().getClassName());
        assertEquals(ConversationListActivity.class.getName(), clickMenuItem(0, "Messages").getComponent().getClassName());
        // All three items are on page 0; each click returns the intent of the screen that item
        // starts.
        assertEquals(SettingsActivity.class.getName(), clickMenuItem(0, "Settings").getComponent().getClassName());

        // A submenu turns the drawer to its own page, whose items open their screens too.
        assertEquals(null, clickMenuItem(0, "More"));
        // After the "More" click returned no intent, the pager must have turned to page 1, where
        // the submenu's items are listed.
        ViewPager pager = mDashboard.findViewById(R.id.pager_drawer);
        assertEquals(1, pager.getCurrentItem());
        Intent portal = clickMenuItem(1, "Driver Portal");
        assertEquals(WebActivity.class.getName(), portal.getComponent().getClassName());
        // The web item passes its page address to WebActivity as the URL_EXTRA string.
        assertEquals("https://platform.mobile-platform.example/files/portal.html",
                portal.getStringExtra(WebActivity.URL_EXTRA));
        // The telephony feature is turned on before the call item is clicked. clickMenuItem
        // returns ACTION_DIAL intents even though they name no component of this app.
        shadowOf(mDashboard.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent call = clickMenuItem(1, "Call Dispatch");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the number as a tel: data URI.
        assertEquals("tel:+15555550100", call.getDataString());
    }

    @Test
    public void equipmentScreenShowsItsCards() {
        mDashboard.<DrawerLayout>findViewById(R.id.drawer_layout).openDrawer(GravityCompat.START);
        // The "Equipment" item's intent is turned into a running ScreenActivity, whose cards load
        // from the backend.
        ScreenActivity equipment = Robolectric.buildActivity(ScreenActivity.class, clickMenuItem(0, "Equipment")).setup().get();
        // Waits on one card's text, then checks two others in a single read of the whole window.
        Screens.waitFor("the screen's cards", () -> Screens.texts(equipment.getWindow().getDecorView()).contains("Call the shop"));
        String shown = Screens.texts(equipment.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Truck 42: 2021 Freightliner Cascadia") && shown.contains("Fuel Stop"));
    }

    @Test
    public void drawerLogOutEndsOnTheSignInScreen() {
        mDashboard.<DrawerLayout>findViewById(R.id.drawer_layout).openDrawer(GravityCompat.START);
        Intent signIn = clickMenuItem(0, "Log Out");
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // By the time the Log Out click returns its intent, the stored identity is already gone.
        assertFalse(Prefs.hasIdentity(mDashboard));
        // Building the sign-in screen from that intent must show the form again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        Screens.waitFor("the sign-in form", () -> login.findViewById(R.id.login) != null);
    }

    @Test
    public void hoursOfServiceCardOpensThePortalAndShowsItsClocks() {
        // A one-element array lets the lambda hand out the fragment. The loop keeps the last
        // HOSFragment whose view exists.
        HOSFragment[] card = {null};
        Screens.waitFor("the hours-of-service card", () -> {
            for (Fragment fragment : mDashboard.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HOSFragment && fragment.getView() != null) {
                    card[0] = (HOSFragment) fragment;
                }
            }
            return card[0] != null;
        });
        View view = card[0].getView();
        // The card checks the portal every REFRESH_INTERVAL: not running, it says so, and a tap opens it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOSFragment.REFRESH_INTERVAL));
        String offline = mDashboard.getString(R.string.dashboard_hos_offline);
        Screens.waitFor("the card's status", () -> Screens.texts(view).contains(offline));
        // Empties the queue, so the next intent popped is the one the offline view's click starts.
        while (shadowOf(mDashboard).getNextStartedActivity() != null) {
            continue;
        }
        view.findViewById(R.id.layout_offline).performClick();
        Intent portal = shadowOf(mDashboard).getNextStartedActivity();
        assertEquals(HOSActivity.class.getName(), portal.getComponent().getClassName());

        // The portal's clock script reports the clocks; the card shows each value on one line under its label.
        WebAppInterface bridge = new WebAppInterface(DriverSignIn.openHOS(portal));
        // Two hos_items whose values are of the "string" type, shown as given: a drive clock and a
        // cycle clock.
        String report = "{\"driving\":false,\"hos_items\":["
                + "{\"key\":\"drive\",\"label\":\"Drive\",\"label_type\":\"string\",\"value\":\"7:55 / 9:00\",\"value_type\":\"string\"},"
                + "{\"key\":\"cycle\",\"label\":\"Cycle\",\"label_type\":\"string\",\"value\":\"52:30 / 70:00\",\"value_type\":\"string\"}]}";
        // A good report comes with an empty second argument. The failure case below passes a null
        // report and a message instead.
        bridge.clockCallback(report, "");
        ViewGroup clocks = view.findViewById(R.id.hos_container);
        // Waits for exactly two rows, shown and with no layout pending, so the widths and bottoms
        // read below are final.
        Screens.waitFor("the clocks on the card", () -> clocks.getChildCount() == 2 && clocks.isShown() && !clocks.isLayoutRequested());
        for (int i = 0; i < 2; i++) {
            TextView value = clocks.getChildAt(i).findViewById(R.id.item_value);
            TextView label = clocks.getChildAt(i).findViewById(R.id.item_label);
            // A value sits on one line only if its view is at least as wide as the paint measures
            // its whole text.
            assertTrue(value.getText() + " on one line",
                    value.getWidth() >= value.getPaint().measureText(value.getText().toString()));
            // Each label must be visible, wide enough for its text, and end inside its row's
            // height.
            assertTrue(label.getText() + " shown", label.isShown()
                    && label.getWidth() >= label.getPaint().measureText(label.getText().toString())
                    && label.getBottom() <= clocks.getChildAt(i).getHeight());
        }

        // A failed read shows the card's error view and no clock until the next good report.
        bridge.clockCallback(null, "Sign in to the portal");
        String error = mDashboard.getString(R.string.dashboard_error);
        Screens.waitFor("the card's error view", () -> Screens.texts(view).contains(error));
        // The error view must replace the clocks, so no earlier clock value is left in the card's
        // text.
        assertFalse(Screens.texts(view), Screens.texts(view).contains("7:55"));
        bridge.clockCallback(report, "");
        Screens.waitFor("the clocks again", () -> Screens.texts(view).contains("7:55") && !Screens.texts(view).contains(error));

        // A count-down clock ticks on the card with each refresh.
        long now = System.currentTimeMillis();
        // Joda time is frozen at now, so the count-down clock's remaining time is computed from
        // this value rather than from the wall clock.
        DateTimeUtils.setCurrentMillisFixed(now);
        try {
            // A count_down value is the UTC instant it reaches zero. Set to now plus 7,200,000 ms,
            // it shows 2:00; after the clock moves 60 s ahead, it shows 1:59.
            bridge.clockCallback("{\"driving\":false,\"hos_items\":[{\"key\":\"drive\",\"label\":\"Drive\",\"label_type\":\"string\",\"value\":\""
                    + new DateTime(now + 2 * 3600 * 1000, DateTimeZone.UTC) + "\",\"value_type\":\"count_down\"}]}", "");
            Screens.waitFor("the drive clock", () -> Screens.texts(clocks).contains("2:00"));
            DateTimeUtils.setCurrentMillisFixed(now + 60 * 1000);
            // Advancing the looper by REFRESH_INTERVAL triggers the refresh that redraws the clock
            // against the moved Joda time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOSFragment.REFRESH_INTERVAL));
            Screens.waitFor("the drive clock to tick", () -> Screens.texts(clocks).contains("1:59"));
        } finally {
            // Restored in finally, so later tests run on the system clock even when a wait here
            // times out.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /** Clicks the drawer page's item with the label; returns the screen it started, if any. */
    private Intent clickMenuItem(int page, String label) {
        // Drop what was started before (the dashboard's permission requests among them).
        while (shadowOf(mDashboard).getNextStartedActivity() != null) {
            continue;
        }
        // getItem(page) is expected to return the DrawerListFragment shown for that page index.
        ViewPager pager = mDashboard.findViewById(R.id.pager_drawer);
        DrawerListFragment fragment = (DrawerListFragment) ((DrawerPagerAdapter) pager.getAdapter()).getItem(page);
        // The fragment's list exists only once its view is created, so the method waits for that
        // view.
        Screens.waitFor("drawer page " + page, () -> fragment.getView() != null);
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items match on their action's label, and only the first match is clicked.
            if (((DrawerItem) list.getAdapter().getItem(i)).getAction().getLabel().equals(label)) {
                // Clicks with no view, using position i as both position and id.
                list.performItemClick(null, i, i);
                // The condition is already true, so this is a single looper idle that lets the
                // click's work run.
                Screens.waitFor("the click", () -> true);
                // && binds before ||, so an intent is returned if it names a component in this
                // app's package or is a dial action; any other intent is popped and skipped.
                for (Intent started; (started = shadowOf(mDashboard).getNextStartedActivity()) != null; ) {
                    if (started.getComponent() != null
                            && started.getComponent().getPackageName().equals(mDashboard.getPackageName())
                            || Intent.ACTION_DIAL.equals(started.getAction())) {
                        return started;
                    }
                }
                // The click started nothing that matches, as when an item only turns the drawer to
                // another page.
                return null;
            }
        }
        // No item on that page carries the label.
        throw new AssertionError("No drawer item " + label);
    }
}

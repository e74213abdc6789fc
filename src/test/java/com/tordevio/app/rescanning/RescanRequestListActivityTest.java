/*
 * Drives a rescan request from a load's detail screen through declining it. It checks that the
 * decline reaches the server and that the request is no longer fetched afterwards. The test opens
 * load L1001, follows its rescan button to the request list, opens the request's detail and picks
 * the second decline reason. An UpdateWatcher registered on the app's event bus captures whichever
 * update event comes back. Then the rescan manager's local data is cleared and the list is opened
 * again, expecting an empty fetch. BackendStandIn is started before each test, and the event bus
 * is reset after each.
 */
package com.tordevio.app.rescanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordevio.app.Application;
import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateFailedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;
import com.tordevio.stubs.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RescanRequestListActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Before
    public void startBackend() {
        BackendStandIn.start();
    }

    @Test
    public void loadOffersItsRescanRequestAndDecliningItReachesTheServer() {
        LoginActivity login = DriverSignIn.signIn();
        // The load list is opened and waited on before the load detail is opened by its id.
        LoadListActivity loads = Robolectric.buildActivity(LoadListActivity.class, new Intent(login, LoadListActivity.class)).setup().get();
        Screens.waitFor("the loads", () -> Screens.texts(loads.getWindow().getDecorView()).contains("Acme Freight"));
        LoadDetailActivity load = Robolectric.buildActivity(LoadDetailActivity.class,
                new Intent(login, LoadDetailActivity.class).putExtra(LoadDetailActivity.ARG_LOAD_ID, "L1001")).setup().get();
        // The button is looked up again on each poll and checked for null before isShown, since it
        // may not be in the layout yet.
        Screens.waitFor("the load's rescan button", () -> load.findViewById(R.id.button_rescan_requests) != null
                && load.findViewById(R.id.button_rescan_requests).isShown());
        load.findViewById(R.id.button_rescan_requests).performClick();
        // The request list gets exactly the intent the rescan button started.
        RescanRequestListActivity list = Robolectric.buildActivity(RescanRequestListActivity.class,
                shadowOf(load).getNextStartedActivity()).setup().get();
        ListView requests = list.findViewById(R.id.list_rescan_requests);
        Screens.waitFor("the rescan request", () -> Screens.texts(requests).contains("ORD-1001"));
        assertTrue(Screens.texts(requests).contains("Proof of Delivery"));

        // The item click starts the detail for a result, so its intent is read with
        // getNextStartedActivityForResult.
        shadowOf(requests).performItemClick(0);
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        RescanRequestDetailActivity detail = Robolectric.buildActivity(RescanRequestDetailActivity.class, toDetail).setup().get();
        View decline = detail.findViewById(R.id.button_decline);
        // The wait ends only once the decline button is enabled, which the test takes as the
        // details having loaded.
        Screens.waitFor("the request's details", decline::isEnabled);
        decline.performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 of the reason list must be "Already sent", the reason picked below.
        assertEquals("Already sent", reasons.getListView().getAdapter().getItem(1).toString());
        // The one-element array lets the watcher write the event that the test then reads. The
        // watcher is registered before the reason is picked, so an answer that arrives right after
        // the pick is still caught.
        Object[] updated = new Object[1];
        ((Application) login.getApplication()).getEventBus().register(new UpdateWatcher(updated));
        shadowOf(reasons).clickOnItem(1);
        // Picking a reason finishes the detail screen at once, without waiting for the server.
        assertTrue(detail.isFinishing());

        // Either outcome fills the slot, so the wait also ends on failure. The instanceof check
        // below tells the two outcomes apart.
        Screens.waitFor("the server's answer", () -> updated[0] != null);
        assertTrue(updated[0] instanceof RescanRequestUpdateSucceededEvent);
        // The next fetch, with the app's local rescan data gone (as after signing out), no longer
        // brings the declined request.
        RescanManager manager = ((Application) login.getApplication()).getObjectGraph().get(RescanManager.class);
        manager.destroyEverything();
        RescanRequestListActivity again = openList(login);
        // The fetch counts as finished only when the progress view is GONE. Only then is the
        // adapter's count checked.
        Screens.waitFor("the fetched list", () -> again.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) again.findViewById(R.id.list_rescan_requests)).getAdapter().getCount());
    }

    /** Receives the answer to the decline. */
    public static class UpdateWatcher {
        /**
         * Shared with the test: slot 0 is null until an update event arrives, then holds the last
         * one received.
         */
        final Object[] mEvent;

        UpdateWatcher(Object[] event) {
            mEvent = event;
        }

        /**
         * Each of the two handlers stores its outcome into the same slot.
         */
        public void onEventMainThread(RescanRequestUpdateSucceededEvent event) {
            mEvent[0] = event;
        }

        public void onEventMainThread(RescanRequestUpdateFailedEvent event) {
            mEvent[0] = event;
        }
    }

    /**
     * Opens the request list straight by class, without going through a load's rescan button.
     */
    private static RescanRequestListActivity openList(LoginActivity from) {
        return Robolectric.buildActivity(RescanRequestListActivity.class,
                new Intent(from, RescanRequestListActivity.class)).setup().get();
    }
}

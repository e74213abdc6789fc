package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.DriverSignIn;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.sdk.loads.LoadManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadsTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Before
    public void signIn() {
        DriverSignIn.signIn();
    }

    /** The load list as the drawer's "load-list" action starts it, once it shows the given text. */
    private LoadListActivity openList(Intent intent, String shown) {
        LoadListActivity list = Robolectric.buildActivity(LoadListActivity.class, intent).setup().get();
        Screens.waitFor("the load list", () -> Screens.texts(list.getWindow().getDecorView()).contains(shown));
        return list;
    }

    private Intent listIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoadListActivity.class);
    }

    /** Taps the load's row and returns the screen intent the list sends. */
    private Intent tapLoad(LoadListActivity list, String loadId) {
        ListView listView = list.getFragment().getListView();
        for (int i = listView.getHeaderViewsCount(); i < listView.getCount(); i++) {
            LoadListItem item = (LoadListItem) listView.getItemAtPosition(i);
            if (item.getItemType() == LoadListItem.ItemType.LOAD && item.getLoad().getId().equals(loadId)) {
                shadowOf(listView).performItemClick(i);
            }
        }
        return shadowOf(list).getNextStartedActivity();
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void listShowsTheDriversActiveLoads() {
        LoadListActivity list = openList(listIntent(), "Acme Freight");

        String shown = texts(list);
        assertTrue(shown, shown.contains("1001"));
        assertTrue(shown, shown.contains("In transit"));
        assertFalse("the planned load is history, not active: " + shown, shown.contains("1002"));
    }

    @Test
    public void detailShowsTheLoadsStopsInOrder() {
        Intent detailIntent = tapLoad(openList(listIntent(), "Acme Freight"), "L1001");
        assertEquals(LoadDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, detailIntent).setup().get();
        Screens.waitFor("the stops", () -> texts(detail).contains("Globex Distribution"));
        assertEquals("Load #1001", detail.getTitle().toString());
        String shown = texts(detail);
        assertTrue(shown, shown.indexOf("Acme Warehouse") >= 0
                && shown.indexOf("Acme Warehouse") < shown.indexOf("Globex Distribution"));
        assertTrue(shown, shown.contains("Columbus"));
    }

    @Test
    public void tripPlannerShowsTheLoadsStopsWithTheirWeather() {
        // The intent the list sends for a load with the trip planner when HERE credentials exist.
        openList(listIntent(), "Acme Freight");
        Intent work = new Intent(RuntimeEnvironment.getApplication(), LoadWorkActivity.class)
                .putExtra("ARG_LOAD_ID", "L1001").putExtra(LoadListActivity.ACTIVE_LOADS, true);
        LoadWorkActivity planner = Robolectric.buildActivity(LoadWorkActivity.class, work).setup().get();
        Screens.waitFor("the planner's stops and weather", () -> texts(planner).contains("overcast clouds"));
        String shown = texts(planner);
        assertTrue(shown, shown.indexOf("Acme Warehouse") >= 0
                && shown.indexOf("Acme Warehouse") < shown.indexOf("Globex Distribution"));
        assertTrue(shown, shown.contains("light snow"));
    }

    /** Taps the detail screen's action button, fills nothing in and sends the form it opens. */
    private void sendActionForm(LoadDetailActivity detail, String action, String field, Runnable beforeSend) {
        Screens.waitFor("the load's action", () -> button(detail.getWindow().getDecorView(), action) != null);
        button(detail.getWindow().getDecorView(), action).performClick();
        ShadowActivity.IntentForResult formRequest = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(NewConversationFormActivity.class.getName(), formRequest.intent.getComponent().getClassName());

        NewConversationFormActivity form =
                Robolectric.buildActivity(NewConversationFormActivity.class, formRequest.intent).setup().get();
        Screens.waitFor("the action's form", () -> texts(form).contains(field));
        beforeSend.run();
        shadowOf(form).clickMenuItem(R.id.action_send);
        Screens.waitFor("the form to finish", form::isFinishing);
        shadowOf(detail).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static <T> T appObject(Class<T> type) {
        return ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(type);
    }

    @Test
    public void workflowActionOpensItsFormAndChangesTheStopOnTheNextSync() {
        Intent detailIntent = tapLoad(openList(listIntent(), "Acme Freight"), "L1001");
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, detailIntent).setup().get();
        sendActionForm(detail, "Arrived", "Note", () -> { });

        LoadManager loads = appObject(LoadManager.class);
        int[] polls = {0};
        Screens.waitFor("the stop's new status", () -> {
            if (++polls[0] % 20 == 0) {
                loads.synchronize();
            }
            return "arrived".equals(loads.getLoad("L1001").getStop(2L).getStopStatus());
        });
    }

    @Test
    public void workflowActionTakenOfflineChangesTheLoadAtOnce() {
        Intent history = listIntent().putExtra(LoadListActivity.ACTIVE_LOADS, false);
        LoadListActivity list = openList(history, "Planned");
        LoadManager loads = appObject(LoadManager.class);
        Screens.waitFor("the offline workflow script",
                () -> loads.getJavascript(loads.getLoad("L1002").getOfflineWorkflowJavascriptUrl()) != null);
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, tapLoad(list, "L1002")).setup().get();
        // No request reaches the server once the form is filled in, as with no network.
        sendActionForm(detail, "Accept load", "Note", () -> appObject(WorkflowManager.class).mRequestQueue.stop());
        // The app waits 15 s for the server's answer before it runs the action on the device.
        Screens.waitFor("the offline workflow", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Accepted".equals(loads.getLoad("L1002").getLoadStatusLabel());
        });

        openList(history, "Accepted");
    }

    /** The screen intent a load link (as linked in messages) leads to. */
    private static Intent followLink(String orderNumber) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tordevio://fleet/loads/" + orderNumber));
        return shadowOf(Robolectric.buildActivity(LoadHandlerActivity.class, view).create().get()).getNextStartedActivity();
    }

    @Test
    public void loadLinkOpensTheLoadOrSaysItIsNotOnTheDevice() {
        openList(listIntent(), "Acme Freight");
        assertEquals("L1001", followLink("ORD-1001").getStringExtra(LoadDetailActivity.ARG_LOAD_ID));

        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, followLink("ORD-9999")).setup().get();
        Screens.waitFor("the not-found alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.error_dialog_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the screen to close", detail::isFinishing);
    }
}

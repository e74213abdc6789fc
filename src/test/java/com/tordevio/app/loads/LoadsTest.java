/*
 * Robolectric tests that walk a signed-in driver through the load screens: the list, the detail
 * screen, the trip planner, workflow action forms and load links. Each test signs in first, builds
 * the screen under test, and then polls with Screens.waitFor until the expected text shows,
 * because the screens fill in after the test has built them. The helpers chain together. openList
 * builds the list and tapLoad taps a row, returning the intent the list starts. That intent is
 * then passed to Robolectric.buildActivity for the next screen. sendActionForm takes an action
 * through its form and hands the form's result back to the detail screen.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.NetworkAquiredEvent;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.dao.WorkflowAction;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LoadsTest {

    @After
    public void resetEventBus() {
        // Runs after every test, so state that one test's screens leave on the event bus does not
        // carry into the next test.
        Screens.resetEventBus();
    }

    @Before
    public void signIn() {
        // Every test relies on the signed-in driver's loads L1001, L1002 and L1003, which the
        // assertions below name.
        DriverSignIn.signIn();
    }

    /** The load list as the drawer's "load-list" action starts it, once it shows the given text. */
    private LoadListActivity openList(Intent intent, String shown) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait begins.
        LoadListActivity list = Robolectric.buildActivity(LoadListActivity.class, intent).setup().get();
        // Callers tap rows only after this returns, because the rows can appear after the activity
        // is built.
        Screens.waitFor("the load list", () -> Screens.texts(list.getWindow().getDecorView()).contains(shown));
        return list;
    }

    private Intent listIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoadListActivity.class);
    }

    /** Taps the load's row and returns the screen intent the list sends. */
    private Intent tapLoad(LoadListActivity list, String loadId) {
        ListView listView = list.getFragment().getListView();
        // The loop starts after the header views, and checks the item type before getLoad, so rows
        // that are not loads are skipped.
        for (int i = listView.getHeaderViewsCount(); i < listView.getCount(); i++) {
            LoadListItem item = (LoadListItem) listView.getItemAtPosition(i);
            if (item.getItemType() == LoadListItem.ItemType.LOAD && item.getLoad().getId().equals(loadId)) {
                // If no row matches, nothing is clicked, and the returned intent is null, so the
                // caller's next use of it fails the test.
                shadowOf(listView).performItemClick(i);
            }
        }
        // This takes the intent off the shadow's queue of started activities, so each call returns
        // the next intent that has not yet been read.
        return shadowOf(list).getNextStartedActivity();
    }

    private static Button button(View view, String label) {
        // This matches the exact label only, and returns null when no such button is shown, as the
        // null check in sendActionForm expects.
        return Screens.first(view, Button.class, button -> button.getText().toString().equals(label));
    }

    private static String texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void listShowsTheDriversActiveLoads() {
        // The plain intent has no ACTIVE_LOADS extra, and the assertions show that it lists only
        // active loads.
        LoadListActivity list = openList(listIntent(), "Acme Freight");

        String shown = texts(list);
        assertTrue(shown, shown.contains("1001"));
        assertTrue(shown, shown.contains("In transit"));
        // L1002 appears in the history list, which is opened with ACTIVE_LOADS set to false.
        assertFalse("the planned load is history, not active: " + shown, shown.contains("1002"));
    }

    @Test
    public void detailShowsTheLoadsStopsInOrder() {
        Intent detailIntent = tapLoad(openList(listIntent(), "Acme Freight"), "L1001");
        // Tapping L1001 in the active list must open the detail screen, not the trip planner that
        // L1003 opens.
        assertEquals(LoadDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, detailIntent).setup().get();
        Screens.waitFor("the stops", () -> texts(detail).contains("Globex Distribution"));
        assertEquals("Load #1001", detail.getTitle().toString());
        String shown = texts(detail);
        // The >= 0 guard is needed because a missing first stop gives -1, which is less than any
        // index and would otherwise pass the order check.
        assertTrue(shown, shown.indexOf("Acme Warehouse") >= 0
                && shown.indexOf("Acme Warehouse") < shown.indexOf("Globex Distribution"));
        assertTrue(shown, shown.contains("Columbus"));
    }

    @Test
    public void tripPlannerShowsTheLoadsStopsWithTheirWeather() {
        // The intent the list sends for a load with the trip planner when HERE credentials exist.
        openList(listIntent(), "Acme Freight");
        // This builds the intent by hand, with the load id under the literal key "ARG_LOAD_ID".
        Intent work = new Intent(RuntimeEnvironment.getApplication(), LoadWorkActivity.class)
                .putExtra("ARG_LOAD_ID", "L1001").putExtra(LoadListActivity.ACTIVE_LOADS, true);
        LoadWorkActivity planner = Robolectric.buildActivity(LoadWorkActivity.class, work).setup().get();
        // The wait is for weather text rather than a stop name, so both stops and their weather
        // are loaded before the assertions run.
        Screens.waitFor("the planner's stops and weather", () -> texts(planner).contains("overcast clouds"));
        String shown = texts(planner);
        assertTrue(shown, shown.indexOf("Acme Warehouse") >= 0
                && shown.indexOf("Acme Warehouse") < shown.indexOf("Globex Distribution"));
        assertTrue(shown, shown.contains("light snow"));
    }

    /** Taps the detail screen's action button, lets fill act on the form it opens, and sends it. */
    private static void sendActionForm(LoadDetailActivity detail, String action, String field,
            Consumer<NewConversationFormActivity> fill) {
        // The button is looked up again on every poll, and it must also be enabled, since tapping
        // a disabled button starts nothing.
        Screens.waitFor("the load's action", () -> button(detail.getWindow().getDecorView(), action) != null
                && button(detail.getWindow().getDecorView(), action).isEnabled());
        button(detail.getWindow().getDecorView(), action).performClick();
        // The form is started for a result, so its intent is read from the for-result queue and
        // not from getNextStartedActivity.
        ShadowActivity.IntentForResult formRequest = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(NewConversationFormActivity.class.getName(), formRequest.intent.getComponent().getClassName());

        // The form is built from the exact intent that the detail screen sent, so it gets that
        // intent's extras.
        NewConversationFormActivity form =
                Robolectric.buildActivity(NewConversationFormActivity.class, formRequest.intent).setup().get();
        Screens.waitFor("the action's form", () -> texts(form).contains(field));
        fill.accept(form);
        shadowOf(form).clickMenuItem(R.id.action_send);
        // The result code and result intent are read only once the form is finishing, after
        // sending has set them.
        Screens.waitFor("the form to finish", form::isFinishing);
        // This does by hand what Android would do when the form closes: the detail screen receives
        // the form's result for the same request.
        shadowOf(detail).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static <T> T appObject(Class<T> type) {
        // This looks the type up in the application's object graph, which gives the test access to
        // the manager the app builds.
        return ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(type);
    }

    @Test
    public void workflowActionOpensItsFormAndChangesTheStopOnTheNextSync() {
        Intent detailIntent = tapLoad(openList(listIntent(), "Acme Freight"), "L1001");
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, detailIntent).setup().get();
        sendActionForm(detail, "Arrived", "Note", form -> { });

        LoadManager loads = appObject(LoadManager.class);
        // The counter is a one-element array so that the lambda can change it.
        int[] polls = {0};
        Screens.waitFor("the stop's new status", () -> {
            // A sync runs only on every 20th poll, for example on polls 20 and 40, so the stop is
            // checked often but the server is asked less often.
            if (++polls[0] % 20 == 0) {
                loads.synchronize();
            }
            // This checks the status of stop 2 of L1001, which the Arrived action should change
            // once a sync brings back the server's copy.
            return "arrived".equals(loads.getLoad("L1001").getStop(2L).getStopStatus());
        });
    }

    @Test
    public void workflowActionTakenOfflineChangesTheLoadAtOnce() {
        // With ACTIVE_LOADS set to false the list shows history, which is where the planned load
        // L1002 appears.
        Intent history = listIntent().putExtra(LoadListActivity.ACTIVE_LOADS, false);
        LoadListActivity list = openList(history, "Planned");
        LoadManager loads = appObject(LoadManager.class);
        // The offline path can run only once the load's offline workflow script is stored, so the
        // test waits for getJavascript to stop returning null.
        Screens.waitFor("the offline workflow script",
                () -> loads.getJavascript(loads.getLoad("L1002").getOfflineWorkflowJavascriptUrl()) != null);
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, tapLoad(list, "L1002")).setup().get();
        // No request reaches the server once the form is filled in, as with no network.
        sendActionForm(detail, "Accept load", "Note", form -> appObject(WorkflowManager.class).mRequestQueue.stop());
        // The app waits 15 s for the server's answer before it runs the action on the device.
        Screens.waitFor("the offline workflow", () -> {
            // Each poll moves the main looper's clock on by one second, so the 15 s wait passes in
            // simulated time within about 15 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Accepted".equals(loads.getLoad("L1002").getLoadStatusLabel());
        });

        // Opening the history list again must show the new status, and not only the stored load.
        openList(history, "Accepted");
    }

    @Test
    public void actionsLeftPendingOnTwoLoadsBothReachTheServerWhenTheNetworkReturns() {
        openList(listIntent(), "Acme Freight");
        LoadManager loads = appObject(LoadManager.class);
        // The nanoTime suffix makes the note unique to this run, so a note left on the server by
        // an earlier run cannot satisfy the check.
        String note = "Pending since " + System.nanoTime();
        for (String id : new String[] {"L1001", "L1002"}) {
            Load load = loads.getLoad(id);
            WorkflowAction action = new WorkflowAction();
            action.setUuid(UUID.randomUUID().toString());
            action.setLoadReference(id);
            // Each load's first action is saved as pending, with the note in its data, and the
            // load is marked as having pending workflows.
            action.setAction(load.getActions()[0]);
            JsonObject data = new JsonObject();
            data.addProperty("NOTE", note);
            action.setData(data);
            appObject(WorkflowManager.class).saveWorkflowAction(action);
            load.setHasPendingWorkflows(true);
            loads.updateLoad(load);
        }
        // Posting this event stands in for the network coming back. It is the only trigger in the
        // test for sending both saved actions.
        EventBus.getDefault().post(new NetworkAquiredEvent());
        int[] polls = {0};
        Screens.waitFor("both loads' actions on the server", () -> {
            if (++polls[0] % 20 == 0) {
                loads.synchronize();
            }
            // Both loads must carry the note, so the test fails if only one pending action reaches
            // the server.
            return noted(loads.getLoad("L1001"), note) && noted(loads.getLoad("L1002"), note);
        });
    }

    private static boolean noted(Load load, String note) {
        JsonObject custom = load.getCustom();
        // This returns false when custom is null, has no NOTE entry, or holds a different note.
        return custom != null && custom.has("NOTE") && note.equals(custom.get("NOTE").getAsString());
    }

    /** The app's screens Android offers for a tapped link. */
    private static List<String> screensFor(String link) {
        // The BROWSABLE category limits the match to activities that accept links tapped from
        // outside the app.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<String> screens = new ArrayList<>();
        for (ResolveInfo screen : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0)) {
            screens.add(screen.activityInfo.name);
        }
        return screens;
    }

    @Test
    public void linksResolveToTheirOneScreen() {
        // Comparing with a one-element list checks both that the handler is right and that no
        // second screen also claims the link.
        assertEquals(Arrays.asList(LoadHandlerActivity.class.getName()), screensFor("tordevio://fleet/loads/ORD-1001"));
        assertEquals(Arrays.asList(LoginActivity.class.getName()), screensFor("tordevio://app/login?ticket=TICKET-DRIVER1"));
    }

    @Test
    public void twoActionsThroughTheSameFormBothChangeTheLoadOnTheServer() {
        LoadListActivity list = openList(listIntent(), "Acme Freight");
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, tapLoad(list, "L1001")).setup().get();
        LoadManager loads = appObject(LoadManager.class);
        // Both notes go through the same detail screen in turn, so the second action proves that
        // the form can be used again after the first.
        for (String note : new String[] {"Running late", "On time after all"}) {
            sendActionForm(detail, "Arrived", "Note", form -> {
                EditText[] field = {null};
                // The first EditText found in the form is taken to be the Note field. The array
                // lets the lambda keep it for the next line.
                Screens.waitFor("the Note field", () -> (field[0] = Screens.first(form.getWindow().getDecorView(), EditText.class, edit -> true)) != null);
                field[0].setText(note);
            });
            int[] polls = {0};
            Screens.waitFor("the server's load noting " + note, () -> {
                if (++polls[0] % 20 == 0) {
                    // Every 20th poll the list refetches, so the server's copy of L1001 reaches
                    // local storage.
                    list.refetch();
                }
                return noted(loads.getLoad("L1001"), note);
            });
        }
    }

    @Test
    public void tripPlannerSaysWhyTheRouteScriptRefusedTheRouteAndShowsTheHOSPlanClearOfTheStops() {
        Intent history = listIntent().putExtra(LoadListActivity.ACTIVE_LOADS, false);
        Intent work = tapLoad(openList(history, "Initech"), "L1003");
        assertEquals(LoadWorkActivity.class.getName(), work.getComponent().getClassName());
        LoadWorkActivity planner = Robolectric.buildActivity(LoadWorkActivity.class, work).setup().get();

        // The load's route-analysis script refuses the hazardous load's route and says why.
        Screens.waitFor("the route check", () -> texts(planner).contains("Hazardous loads need a planned route."));
        // The script's own reason must replace the generic route error, not appear alongside it.
        assertFalse(texts(planner).contains(planner.getString(R.string.trip_planner_route_error)));

        Button hos = button(planner.getWindow().getDecorView(), "HOS");
        hos.performClick();
        DialogFragment[] options = {null};
        // The dialog is found by its tag. The wait also requires its view, since the checkbox and
        // Done button live inside that view.
        Screens.waitFor("the HOS options", () -> (options[0] = (DialogFragment) planner.getFragmentManager()
                .findFragmentByTag("TAG_HOS_OPTIONS")) != null && options[0].getView() != null);
        ((CompoundButton) options[0].getView().findViewById(R.id.show_hos)).setChecked(true);
        options[0].getView().findViewById(R.id.hos_done_button).performClick();
        View summary = planner.findViewById(R.id.hos_summary);
        // Waiting until the layout is no longer requested means the summary has its final position
        // before its bounds are measured.
        Screens.waitFor("the HOS summary", () -> summary.isShown() && !summary.isLayoutRequested());

        // The stop list lies over the map: the summary is drawn clear of its rows.
        List<TextView> rows = Screens.views(planner.findViewById(R.id.stop_list), TextView.class,
                row -> row.isShown() && row.getText().length() > 0);
        // Without at least one row, the overlap loop below would pass without checking anything.
        assertTrue(texts(planner), rows.size() > 0);
        for (TextView row : rows) {
            // Rect.intersects needs a strict overlap, so a summary that only touches a row's edge
            // still passes.
            assertFalse(row.getText().toString(), Rect.intersects(bounds(summary), bounds(row)));
        }
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The bounds are in window coordinates. For example, a view at (10, 200) that is 300 by 50
        // gives Rect(10, 200, 310, 250).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The screen intent a load link (as linked in messages) leads to. */
    private static Intent followLink(String orderNumber) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tordevio://fleet/loads/" + orderNumber));
        // Only create() is run, and the result is the screen that the handler starts from the
        // link.
        return shadowOf(Robolectric.buildActivity(LoadHandlerActivity.class, view).create().get()).getNextStartedActivity();
    }

    @Test
    public void loadLinkOpensTheLoadOrSaysItIsNotOnTheDevice() {
        openList(listIntent(), "Acme Freight");
        // The link carries the order number ORD-1001, and it resolves to the load id L1001.
        assertEquals("L1001", followLink("ORD-1001").getStringExtra(LoadDetailActivity.ARG_LOAD_ID));

        // An unknown order number still opens the detail screen, and that screen reports the
        // problem with an alert.
        LoadDetailActivity detail = Robolectric.buildActivity(LoadDetailActivity.class, followLink("ORD-9999")).setup().get();
        Screens.waitFor("the not-found alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.error_dialog_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK on the not-found alert must close the detail screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the screen to close", detail::isFinishing);
    }
}

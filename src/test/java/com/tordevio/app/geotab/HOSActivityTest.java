package com.tordevio.app.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.dashboard.HOSFragment;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.sdk.auth.Telematics;
import com.tordevio.sdk.util.Action;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView runs no JavaScript, so the portal's clock script is checked as far as the
 * app hands it to the page, and its report is made through the "Android" bridge the script calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    private static final String PORTAL = "https://platform.mobile-platform.example/files/hos.html";

    /** The hours-of-service screen as the drawer opens it, once its portal page has loaded. */
    private static HOSActivity openPortal(LoginActivity signedIn) {
        HOSActivity hos = DriverSignIn.openHOS(DriverSignIn.menuIntent(signedIn, Action.Type.HOS));

        // mWebView is null until the activity sets up its page. The URL check then waits for the
        // portal load itself.
        Screens.waitFor("the portal", () -> hos.mWebView != null && PORTAL.equals(shadowOf(hos.mWebView).getLastLoadedUrl()));
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand.
        shadowOf(hos.mWebView).getWebViewClient().onPageFinished(hos.mWebView, PORTAL);
        return hos;
    }

    /**
     * Runs the script the app handed to the page as the page's JavaScript engine would, with the
     * app's "Android" bridge, and hands its value to the app's callback.
     */
    private static void runInPage(ShadowWebView page, String script) {
        Screens.waitFor("the script in the page",
                () -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().endsWith(script));
        // Rhino's Context must be entered on this thread before use and exited afterwards, even
        // when the script throws.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            // The bridge is exposed under the same "Android" name the page uses, so the script's
            // calls reach the app's interface.
            ScriptableObject.putProperty(scope, "Android",
                    org.mozilla.javascript.Context.javaToJS(page.getJavascriptInterface("Android"), scope));
            Object value = js.evaluateString(scope, page.getLastEvaluatedJavascript(), "page", 1, null);
            // The script's value goes to the callback as a string, the same form WebView's
            // evaluateJavascript hands back.
            page.getLastEvaluatedJavascriptCallback().onReceiveValue(org.mozilla.javascript.Context.toString(value));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void dashboardCardShowsThePortalsClocksWithTheFloatingClocksAndTeamButtons() {
        LoginActivity signedIn = DriverSignIn.signIn();
        ShadowWebView page = shadowOf(openPortal(signedIn).mWebView);
        // signIn only peeked the dashboard intent, so it is still the next one after the portal
        // opens.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(signedIn).getNextStartedActivity()).setup().get();
        Telematics telematics = Prefs.getIdentity(dashboard).getTelematics();

        // At its next refresh the card asks the portal for its clocks; one of them runs low.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOSFragment.REFRESH_INTERVAL));
        runInPage(page, telematics.hoursOfServiceJavascript);
        Screens.waitFor("the clocks and the floating-clocks button", () -> dashboard.findViewById(R.id.hos_toggle_action).isShown());
        String shown = Screens.texts(dashboard.findViewById(R.id.hos_layout));
        assertTrue(shown, shown.contains("Shift") && shown.contains("0:45"));

        // It asks the portal whether another driver may sign in.
        runInPage(page, telematics.allowAddDriverJavascript);
        Screens.waitFor("the team login button", () -> dashboard.findViewById(R.id.team_driver_action).isShown());
    }

    @Test
    public void opensThePortalAndTakesTheClockScriptsReport() {
        HOSActivity hos = openPortal(DriverSignIn.signIn());
        ShadowWebView page = shadowOf(hos.mWebView);
        // Posting this event makes the open activity hand the clock script to the page.
        EventBus.getDefault().post(new RequestClocksEvent());
        // Only the call's shape is checked, since the script cannot run in Robolectric's WebView.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("clockCallback(JSON.stringify("));

        WebAppInterface bridge = (WebAppInterface) page.getJavascriptInterface("Android");
        bridge.clockCallback("{\"driving\":false,\"hos_items\":[{\"key\":\"drive\",\"label\":\"Drive\","
                + "\"label_type\":\"string\",\"value\":\"8:15\",\"value_type\":\"string\"}]}", "");
        Screens.waitFor("the clocks", () -> hos.mInMotionDetector.getHOS().hosItems != null);
        HOSInfo clocks = hos.mInMotionDetector.getHOS();
        assertEquals("8:15", clocks.hosItems.get(0).getValue());
        assertEquals(Boolean.FALSE, hos.mInMotionDetector.getDriverStatusManager().isDriving());
        assertEquals(PORTAL, clocks.url);

        bridge.clockCallback(null, "Sign in to the portal");
        Screens.waitFor("the failure", () -> hos.mInMotionDetector.getHOS().getState() == HOSInfo.State.FAILED);
        // A failed read keeps the portal's URL, as a good report does.
        assertEquals(PORTAL, hos.mInMotionDetector.getHOS().url);

        // A message the portal posts brings the portal's screen to the front.
        while (shadowOf(hos).getNextStartedActivity() != null) {
            // Drains the activities started earlier, so the next one read is the one postMessage
            // starts.
            continue;
        }
        bridge.postMessage();
        Intent front = shadowOf(hos).getNextStartedActivity();
        // A missing intent is compared as null, so it fails as an assertion and not with a
        // NullPointerException.
        assertEquals(HOSActivity.class.getName(), front == null ? null : front.getComponent().getClassName());
    }
}

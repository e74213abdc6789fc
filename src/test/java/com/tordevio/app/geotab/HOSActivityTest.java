package com.tordevio.app.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Screens;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.sdk.util.Action;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void opensThePortalAndTakesTheClockScriptsReport() {
        LoginActivity signedIn = DriverSignIn.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Android hands a bound service's binder to the activity; Robolectric must be given it.
        Intent clockService = new Intent(app, ClockService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(clockService,
                clockService.getComponent(), Robolectric.buildService(ClockService.class).create().get().onBind(clockService));
        HOSActivity hos = Robolectric.buildActivity(HOSActivity.class,
                DriverSignIn.menuIntent(signedIn, Action.Type.HOS)).setup().get();

        Screens.waitFor("the portal", () -> hos.mWebView != null && PORTAL.equals(shadowOf(hos.mWebView).getLastLoadedUrl()));
        ShadowWebView page = shadowOf(hos.mWebView);
        page.getWebViewClient().onPageFinished(hos.mWebView, PORTAL);
        EventBus.getDefault().post(new RequestClocksEvent());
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
        assertEquals(PORTAL, hos.mInMotionDetector.getHOS().url);
    }
}

/*
 * Checks that a portal link in the embedded browser screen opens another browser screen whose page
 * answers a POST. The test opens the EMBEDDED_BROWSER menu screen, feeds a portal-scheme URL to
 * its web view client, and builds a screen from the intent that click started. It then sends the
 * page request itself over HttpURLConnection and checks the answer. The event bus is reset after
 * the test.
 */
package com.tordevio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordevio.app.DriverSignIn;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Screens;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @After
    public void resetEventBus() {
        Screens.resetEventBus();
    }

    @Test
    public void portalLinkOpensItsPageByPost() throws IOException {
        LoginActivity login = DriverSignIn.signIn();
        // The browser screen is built from the embedded-browser menu action's intent.
        WebActivity portal = Robolectric.buildActivity(WebActivity.class,
                DriverSignIn.menuIntent(login, Action.Type.EMBEDDED_BROWSER)).setup().get();

        // The driver taps a portal link on the page: the screen hands it to the app that takes the scheme.
        assertTrue(portal.getWebViewClient().shouldOverrideUrlLoading(portal.getView(),
                "tordevio-portal://https/platform.mobile-platform.example/files/portal.html"));
        // A true result above means the web view did not load the link itself, so the started
        // intent carries it.
        Intent link = shadowOf(portal).getNextStartedActivity();
        WebActivity linked = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // Resolving the intent through the package manager must land on WebActivity itself.
        assertEquals(WebActivity.class.getName(), link.resolveActivity(linked.getPackageManager()).getClassName());

        // Robolectric's WebView loads nothing: make the screen's postUrl(url, "") request.
        String url = linked.getIntentUrl();
        assertEquals("https://platform.mobile-platform.example/files/portal.html?id=portal-driver1", url);
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // With output enabled and an empty stream closed at once, the POST goes out with an empty
        // body.
        post.getOutputStream().close();
        // The page must answer 200 with a body that holds "Driver portal".
        assertEquals(200, post.getResponseCode());
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Driver portal"));
    }
}

/*
 * Starts an Activity under Robolectric and shows an alert through SimpleAlert whose message holds
 * an HTML link. It then reads the latest dialog back and checks three things: the markup was
 * rendered to plain text, links in the message respond to taps, and the positive button closes the
 * dialog.
 */
package com.tordevio.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlertTest {

    @Test
    public void showsHtmlMessageWithClickableLinksAndDismissesOnOk() {
        // setup() takes the activity through create, start and resume, so it is live and can host
        // a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SimpleAlert.showAlert(activity, "Title", "See <a href=\"https://example.org\">help</a>");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the anchor's text "help" is left, which shows the message was parsed as HTML rather
        // than shown raw.
        assertEquals("See help", message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click posts the dismissal to the main looper, so the looper must be idled
        // before isShowing can report false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

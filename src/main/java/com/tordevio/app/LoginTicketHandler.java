package com.tordevio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordevio.sdk.auth.Authentication;

/**
 * Sign-in tickets that arrive in the launching link (…?ticket=…).
 */
public class LoginTicketHandler {

    /**
     * The ticket of the intent's link, or null. The link is taken off the activity's intent, so a
     * recreated activity does not sign in with it again.
     */
    public static String handleTicket(Activity activity, Intent intent) {
        Uri data = intent.getData();
        // Opaque URIs such as mailto: have no query part, and getQueryParameter throws on them, so
        // they count as carrying no ticket.
        if (data == null || data.isOpaque()) {
            return null;
        }
        String ticket = data.getQueryParameter("ticket");
        if (ticket != null) {
            // A copy without the link replaces the activity's intent. The intent passed in keeps
            // its data.
            activity.setIntent(new Intent(intent).setData(null));
        }
        return ticket;
    }

    /**
     * Drops the document-service session of the stored identity, so the next sign-in starts a new
     * one.
     */
    public static void clearOldDriveAxleAuth(Context context) {
        Authentication identity = Prefs.getIdentity(context);
        if (identity != null) {
            identity.setDriveAxleAuthentication(null);
            // Only the document-service part is cleared; the rest of the identity is stored back
            // unchanged.
            Prefs.putIdentity(context, identity);
        }
    }
}

/*
 * Builds and posts an ongoing notification under one fixed id, so each showNotification call
 * replaces the previous one and cancel removes it. Tapping it brings back the navigation screen.
 * When a maneuver is given, the icon and the text describe it; otherwise only the default icon and
 * the title show.
 */
package com.tordevio.app.navigation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.here.android.mpa.routing.Maneuver;
import com.tordevio.app.R;

/**
 * The ongoing notification of the navigation service: the next maneuver, or that guidance is
 * running. Tapping it returns to the navigation screen.
 */
public class NavigationNotification {

    static final String CHANNEL_ID = "Navigation Notifications Channel";
    static final int NOTIFICATION_ID = 9876;

    public static Notification createNotification(Context context, Maneuver maneuver) {
        // SINGLE_TOP together with CLEAR_TOP reuses a running NavigationActivity instead of
        // stacking a new one on top.
        Intent intent = new Intent(context, NavigationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes its data;
        // the platform requires a mutability flag, here IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps
        // repeated posts under the same id from sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.position_dot)
                .setContentTitle(context.getString(R.string.navigation_notification_title))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (maneuver != null) {
            int icon = NavigationUtil.getManeuverIconResourceId(context, maneuver);
            // 0 means no icon resource was found for the maneuver, so the default position icon
            // stays.
            if (icon != 0) {
                builder.setSmallIcon(icon);
            }
            builder.setContentText(NavigationUtil.getRoadNameForAction(context.getResources(), maneuver));
        }
        return builder.build();
    }

    public static void showNotification(Context context, Maneuver maneuver) {
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, createNotification(context, maneuver));
    }

    public static void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}

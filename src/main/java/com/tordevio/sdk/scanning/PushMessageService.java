/*
 * Bound Android service that turns rescan request intents into system notifications and removes
 * them when the rescan is declined or completed. It listens on the injected EventBus from onCreate
 * until onDestroy. An intent held in currentNotificationIntent is shown only when the next
 * RescanRequestListChangedEvent arrives. Each notification id is the numeric rescan id plus 4096,
 * so the decline and complete handlers can cancel the same notification. On Android 8 and later
 * the service runs in the foreground.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Named;

public class PushMessageService extends InjectingService {

    private static final String LOG_TAG = PushMessageService.class.getName();

    // Keep rescan notifications distinct so they don't just replace each other
    protected static final int RESCAN_NOTIFICATION_ID_START = 4096;

    /** Local notification id for foreground service. */
    protected static final int FOREGROUND_NOTIFICATION_ID = 121;

    // Notification channel IDs
    private static final String CHANNEL_ID = "PushMessageService";

    @Inject
    protected Lazy<RescanManager> mRescanManager;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    @Named("rescan-detail-activity")
    protected Class mDetailActivity;

    /**
     * Extra key under which the rescan id is passed to that activity.
     */
    @Inject
    @Named("rescan-detail-arg-name")
    protected String mRescanIdArgName;

    protected NotificationManager mNotificationManager;

    /** Rescan notification to be rendered. */
    protected Notification mNotification;

    /**
     * LocalBinder hands back this service object itself, so a client in the same process can call
     * its methods directly.
     */
    protected final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PushMessageService getService() {
            return PushMessageService.this;
        }
    }

    public static final String NEW_RESCAN_REQUEST_TYPE = "new_rescan_request";

    protected Intent currentNotificationIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");

        // Registration is paired with unregister in onDestroy, and onEvent receives nothing before
        // it.
        mEventBus.register(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // startForeground is called only on API 26 and later; on older versions the service runs
        // as an ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification for running as a foreground service.
            Notification.Builder serviceNotification = new Notification.Builder(this, CHANNEL_ID);
            serviceNotification.setContentTitle(getString(R.string.app_name));
            serviceNotification.setContentText("Push message service running.");
            serviceNotification.setAutoCancel(true);

            startForeground(FOREGROUND_NOTIFICATION_ID, serviceNotification.build());
        }
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    public void onEvent(RescanRequestListChangedEvent event) {
        // The stored intent is shown once and then cleared, so later list changes don't post it
        // again.
        if (currentNotificationIntent != null) {
            handleRescanIntent(currentNotificationIntent);
            currentNotificationIntent = null;
        }
    }

    // Clear the notification once the rescan is declined
    public void onEvent(RescanDeclinedEvent event) {
        try {
            // The id must be a decimal integer string: "17" cancels notification 4113. A null or
            // non-numeric id throws and is only logged.
            int id = Integer.valueOf(event.getId());
            mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse declined rescan id");
        }
    }

    // Clear the notification once the rescan is completed
    public void onEvent(RescanCompletedEvent event) {
        try {
            int id = Integer.valueOf(event.getId());
            mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse completed rescan id");
        }
    }

    protected void handleRescanIntent(Intent intent) {
        // Reads the extras load_number, rescan_id and banner; any of them may be null and is
        // passed on as is.
        String loadNumber = intent.getStringExtra("load_number");
        String rescanId = intent.getStringExtra("rescan_id");
        String content = intent.getStringExtra("banner");
        showNotification(loadNumber, rescanId, content);
    }

    protected void showNotification(String loadNumber, String rescanId, String content) {

        // Default title, replaced by the formatted request title when a load number is present.
        String contentTitle = getString(R.string.title_rescan_document);

        if (loadNumber != null) {
            contentTitle = String.format(getResources().getString(R.string.title_rescan_request), loadNumber);
        }

        getResources().getString(R.string.notification_content_rescan_request);


        // Tapping opens the detail activity with the rescan id, and TaskStackBuilder builds the
        // back stack for it. FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request
        // code 0, so this one carries the current rescan id.
        Intent notificationIntent = new Intent(this, mDetailActivity);
        notificationIntent.putExtra(mRescanIdArgName, rescanId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_CANCEL_CURRENT);


        int led_pending = getResources().getColor(R.color.led_pending_upload);

        // The LED blinks in the pending-upload colour, 400 ms on and 1000 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setLights(led_pending, 400, 1000)
                .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document);
        builder.setTicker(contentTitle);

        // Channel added for Android 8 compatibility
        builder.setChannelId("Document Notifications Channel");

        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Falls back to the default ringtone when no default notification sound is set.
        if (ringtone == null) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        builder.setSound(ringtone);

        // The pattern is a 0 ms delay, then 300 ms of vibration.
        builder.setVibrate(new long[] { 0, 300 });

        mNotification = builder.build();

        int notificationId;
        // "42" gives notification id 4138, so each numeric rescan gets its own notification; null
        // or non-numeric ids all map to 4096 and replace each other.
        try {
            notificationId = Integer.valueOf(rescanId);
        } catch (Exception e) {
            notificationId = 0;
        }
        mNotificationManager.notify(notificationId + RESCAN_NOTIFICATION_ID_START, mNotification);
    }
}

/*
 * Runs as a foreground service that shows a low-priority, ongoing notification which opens
 * HOSActivity when tapped. Each onStartCommand fetches the notification manager, registers the
 * notification channel on Android O and later, then promotes the service with startForeground. The
 * channel id is HOSService.CHANNEL_ID, so this service and HOSService post into the same channel.
 * Bound clients receive a ClockBinder, through which they can reach the running instance.
 */
package com.tordevio.app.geotab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingService;

public class ClockService extends InjectingService {

    private final static String LOG_TAG = ClockService.class.getName();

    private static final int NOTIFICATION_ID = 9083100;

    /**
     * A single binder lives as long as the service, and onBind hands this same object to every
     * client.
     */
    protected final IBinder mBinder = new ClockBinder();
    protected NotificationManager mNotificationManager;
    
    class ClockBinder extends Binder {

        ClockService getService() {
            return ClockService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(LOG_TAG, "onStartCommand()");

        // Must be assigned before createNotificationChannel, which uses it on API 26 and above.
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();

        // Repeated start commands reuse the fixed id, so the existing notification is updated
        // rather than joined by a second one.
        startForeground(NOTIFICATION_ID, createNotification());

        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again, possibly with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    private Notification createNotification() {
        String msg = getString(R.string.hos_notification_message);
        String title = getString(R.string.hos_notification_title);

        // The request code is 0 and only FLAG_IMMUTABLE is set, so this PendingIntent matches any
        // other one with the same HOSActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HOSActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.ic_av_timer);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(contentIntent);
        // Minimum priority applies on devices before Android O; on O and later the channel's low
        // importance governs how the notification is shown.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // Add channel id for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(HOSService.CHANNEL_ID);
        }

        return mBuilder.build();
    }

    /**
     * Creating a channel whose id already exists does not add a second channel, so running this on
     * every start command still leaves a single channel.
     */
    private void createNotificationChannel() {
        // Create a notification channel for API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = getString(R.string.hos_channel_name);
            final String description = getString(R.string.hos_channel_description);

            final NotificationChannel channel = new NotificationChannel(
                    HOSService.CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.setShowBadge(false);

            mNotificationManager.createNotificationChannel(channel);
        }
    }

    public class LocalBinder extends Binder {
        public ClockService getService() {
            return ClockService.this;
        }
    }
}

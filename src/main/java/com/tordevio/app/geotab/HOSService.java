/*
 * Shows a floating clock widget over other apps and a matching foreground notification, both
 * displaying the hours-of-service clock marked important. onStartCommand builds the widget once,
 * registers with the event bus and the driver status manager, and starts a 10-second loop that
 * requests fresh driver and clock data and redraws. New clock data reaches updateStatus through
 * the DriverStatusManager callback, and driver names arrive as ActiveDriverEvents. Each redraw
 * also rebuilds the notification. When the floating view finishes the service stops itself, and
 * onDestroy undoes the setup.
 */
package com.tordevio.app.geotab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.event.ActiveDriverEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.geotab.event.RequestDriverEvent;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class HOSService extends InjectingService implements FloatingViewListener, DriverStatusManager.Callback {

    private static final String LOG_TAG = HOSService.class.getName();

    /**
     * Delay between refreshValues runs, in milliseconds (10 s).
     */
    private static final int REFRESH_INTERVAL = 10000;
    private static final int NOTIFICATION_ID = 9083150;
    /**
     * ClockService reads this too, so both services post to one channel.
     */
    public static final String CHANNEL_ID = "HOS Notifications Channel";

    @Inject
    protected InMotionDetector mInMotionDetector;
    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected EventBus mEventBus;

    private FloatingViewManager mFloatingViewManager;

    /**
     * Latest clock data. It stays null until the detector or a status callback supplies some, is
     * reset to null in onDestroy, and is never replaced by a FAILED update.
     */
    protected HOSInfo mHOSInfo;

    protected TextView mClock;
    protected TextView mType;
    protected TextView mUsername;

    protected Handler mHandler;
    protected Runnable mRefreshValues;
    protected NotificationManager mNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand()");

        // A non-null manager means the widget already exists. Later start commands return here, so
        // no second widget, callback or refresh loop is created.
        if (mFloatingViewManager != null) {
            return Service.START_STICKY;
        }

        // Registering lets the event bus deliver ActiveDriverEvent to onEventMainThread, and the
        // check avoids registering twice.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        // Needed before refreshValues below, because updateClocks ends by posting the notification
        // through this manager.
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because FloatingViewManager places it in its own window.
        final ViewGroup iconView = (ViewGroup) inflater.inflate(R.layout.widget_hos_clock, null, false);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent;
                if (mHOSInfo != null && mHOSInfo.url != null) {
                    startIntent = new Intent(HOSService.this, HOSActivity.class);
                } else {
                    startIntent = new Intent(HOSService.this, DashboardActivity.class);
                }
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            }
        });
        mUsername = (TextView) iconView.findViewById(R.id.hos_widget_username);
        mType = (TextView) iconView.findViewById(R.id.hos_widget_type);
        mClock = (TextView) iconView.findViewById(R.id.hos_widget_text);

        // The signed-in username is the first label shown; a later ActiveDriverEvent carrying a
        // driver name overwrites it.
        Authentication session = mSessionManager.getAuthentication();
        if (session != null) {
            mUsername.setText(session.getUsername());
        }

        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_highlight_off);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        // The initial offset is 5 dp by 20 dp, converted to pixels; at density 2.0 that is 10 by
        // 40 px.
        options.floatingViewX = (int) (5 * metrics.density);
        options.floatingViewY = (int) (20 * metrics.density);
        options.moveDirection = FloatingViewManager.MOVE_DIRECTION_NONE;
        mFloatingViewManager.addViewToWindow(iconView, options);

        mHandler = new Handler();
        mRefreshValues = new Runnable() {
            @Override
            public void run() {
                refreshValues();
            }
        };

        // Registers this service to receive updateStatus, and starts the status manager if it is
        // not already active.
        mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSService");
        if (!mInMotionDetector.getDriverStatusManager().isActive()) {
            mInMotionDetector.getDriverStatusManager().begin();
        }
        // Seeds the clock with any data the detector already holds, so the first redraw need not
        // wait for a callback.
        if (mInMotionDetector.getHOS() != null) {
            mHOSInfo = mInMotionDetector.getHOS();
        }

        // Draws the widget at once and schedules the repeating refresh.
        refreshValues();

        createNotificationChannel();
        // startForeground shows the notification under NOTIFICATION_ID; later updateNotification
        // calls reuse that id and replace it.
        startForeground(NOTIFICATION_ID, createNotification());
        mEventBus.post(new RequestDriverEvent());
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // the process is killed; the early return above uses START_STICKY instead.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the service stops
     */
    @Override
    public void onDestroy() {
        // Teardown reverses the setup: widget, pending refresh, status callback, then event bus.
        // The posted HOSServiceEndedEvent tells other subscribers that the service stopped.
        removeWidget();
        Log.d(LOG_TAG, "onDestroy()");
        // Without this, the handler would keep running refreshValues every 10 s after the service
        // is gone.
        mHandler.removeCallbacks(mRefreshValues);
        mInMotionDetector.getDriverStatusManager().removeCallback(this);
        mEventBus.post(new HOSServiceEndedEvent());
        mHOSInfo = null;
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Called when the floating view is finished.
     */
    @Override
    public void onFinishFloatingView() {
        // Called by FloatingViewManager when its view is done; stopSelf then leads to onDestroy.
        stopSelf();
        Log.d(LOG_TAG, "onFinishFloatingView()");
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        if (isFinishing) {
            Log.d(LOG_TAG, "FloatingView will be deleted soon.");
        } else {
            Log.d(LOG_TAG, "Touch position: , " + x + "," + y);
        }
    }

    /**
     * Remove the widget from the window
     */
    private void removeWidget() {
        Log.d(LOG_TAG, "destroy()");
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Event handling
    ////////////////////////////////////////////////////////////////////////////

    public void onEventMainThread(ActiveDriverEvent event) {
        // The event bus delivers this on the main thread, which matters because the handler writes
        // to a view.
        Log.d(LOG_TAG, "Received ActiveDriverEvent: " + event.getDriver());
        // A null driver leaves the current name in place.
        if (event.getDriver() != null) {
            mUsername.setText(event.getDriver());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // HOS methods
    ////////////////////////////////////////////////////////////////////////////

    private void updateClocks() {
        // An EXPIRED clock is treated like missing data and shows the not-available text; the type
        // label keeps its last value in that case.
        if (mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED) {
            LineItem important = getImportantClock();
            if (important != null) {
                mClock.setText(PaycheckHelper.formatValue(important));
                mType.setText(important.getLabel());
            } else {
                Log.d(LOG_TAG, "Important clock is null.");
                // Clock data exists but no item is marked important, so the widget invites a tap
                // instead.
                mType.setText("Tap");
                mClock.setText("to View");
            }
        } else {
            // No HOS info or it's expired
            mClock.setText(getString(R.string.hos_not_available));
        }

        // Also update the notification
        updateNotification();
    }

    private void refreshValues() {
        Log.d(LOG_TAG, "refreshValues()");
        // Each tick sends these requests, but the answers arrive later through updateStatus or
        // ActiveDriverEvent, so this tick redraws with the data already held.
        mEventBus.post(new RequestDriverEvent());
        mEventBus.post(new RequestClocksEvent());
        updateClocks();
        // Removing any pending run first keeps exactly one refresh scheduled.
        mHandler.removeCallbacks(mRefreshValues);
        mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
    }

    @Override
    public void updateStatus(Boolean status, HOSInfo info) {
        Log.d(LOG_TAG, "HOSService.updateStatus: " + status + ", " + (info == null ? null : info.getState()));

        // A null or FAILED update keeps the previous data and only redraws. Data with no important
        // clock and no url has nothing to show or open, so the service stops instead.
        if (info != null && info.getState() != HOSInfo.State.FAILED) {
            if (!info.hasImportant() && info.url == null) {
                // no important clocks, don't even show the service
                Log.w(LOG_TAG, "No important clocks, stopping...");
                stopSelf();
                return;
            } else {
                mHOSInfo = info;
            }
        }

        updateClocks();
    }

    /**
     * Get the clock that is set as important from the service
     *
     * @return HOS clock LineItem that is marked as important
     */
    private LineItem getImportantClock() {
        // Returns the first item whose Boolean important flag is true. A null flag counts as
        // false, which avoids an unboxing failure.
        if (mHOSInfo != null && mHOSInfo.hosItems != null) {
            for (LineItem hosItem : mHOSInfo.hosItems) {
                if (hosItem.getImportant() != null && hosItem.getImportant()) {
                    return hosItem;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Notification Logic
    ////////////////////////////////////////////////////////////////////////////

    private Notification createNotification() {
        String msg = getString(R.string.hos_not_available);
        String title = getString(R.string.hos_clock);

        // The not-available defaults remain unless unexpired data has an important clock.
        if (mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED) {
            LineItem importantClock = getImportantClock();

            if (importantClock != null) {
                msg = PaycheckHelper.formatValue(importantClock);
                title = importantClock.getLabel();
            }
        }

        Intent activityIntent;
        // A tap opens HOSActivity only when a url is known, the same choice the widget's click
        // handler makes.
        if (mHOSInfo != null && mHOSInfo.url != null) {
            activityIntent = new Intent(this, HOSActivity.class);
        } else {
            activityIntent = new Intent(this, DashboardActivity.class);
        }
        // The target activity is chosen again on each rebuild, so the tap follows the current
        // data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                activityIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.ic_av_timer);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // Add channel id for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }

        return mBuilder.build();
    }

    private void updateNotification() {
        // Posting with the foreground id replaces the current notification. It relies on
        // mNotificationManager having been set in onStartCommand.
        mNotificationManager.notify(NOTIFICATION_ID, createNotification());
    }

    private void createNotificationChannel() {
        // Create a notification channel for API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = getString(R.string.hos_channel_name);
            final String description = getString(R.string.hos_channel_description);

            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.setShowBadge(false);

            mNotificationManager.createNotificationChannel(channel);
        }
    }
}

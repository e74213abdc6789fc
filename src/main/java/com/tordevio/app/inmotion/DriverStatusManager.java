package com.tordevio.app.inmotion;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.dao.LineItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the driver's driving status and hours of service, and hands each change to the
 * registered callbacks on the main thread. The status comes from the telematics portal: its clock
 * script reports through {@link #updateClocks(String, String)}; until it does, the info holds only
 * the portal URL from the signed-in identity and the driving status is unknown.
 */
public class DriverStatusManager {
    private static final String LOG_TAG = DriverStatusManager.class.getName();

    // Clocks read longer ago than this are reported as EXPIRED.
    private static final long EXPIRY_INTERVAL = 1000 * 60 * 10;

    public interface Callback {
        void updateStatus(Boolean driving, HOSInfo hos);
    }

    protected Application mApplication;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The LinkedHashMap delivers in registration order. The tag is used only for logging, and
     * registering a callback again only replaces its tag.
     */
    protected Map<Callback, String> mCallbacks = new LinkedHashMap<>();
    protected boolean mActive = false;
    protected Boolean mDriving;
    protected HOSInfo mHOSInfo;
    protected long mLastClockUpdate = 0;

    public DriverStatusManager(Application application) {
        mApplication = application;
    }

    public synchronized void addCallback(Callback callback, String tag) {
        Log.d(LOG_TAG, "addCallback(): " + tag);
        mCallbacks.put(callback, tag);
        // A late registrant gets the current state once begin() has run. The values are captured
        // now, so the posted task reports the state as it was at registration.
        if (mActive) {
            final Boolean driving = mDriving;
            final HOSInfo hos = mHOSInfo;
            mHandler.post(() -> callback.updateStatus(driving, hos));
        }
    }

    public synchronized void removeCallback(Callback callback) {
        Log.d(LOG_TAG, "removeCallback(): " + mCallbacks.get(callback));
        mCallbacks.remove(callback);
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Null while the status is unknown.
     */
    public Boolean isDriving() {
        return mDriving;
    }

    /**
     * Starts reporting: the portal URL of the signed-in identity is reported at once if no clocks
     * were read yet; clocks read too long ago are reported as EXPIRED.
     */
    public void begin() {
        Log.d(LOG_TAG, "begin()");
        mActive = true;

        // Only the first begin() builds info from the identity. Without a portal URL, mHOSInfo
        // stays null and callbacks receive null.
        if (mHOSInfo == null) {
            Authentication identity = Prefs.getIdentity(mApplication);
            if (identity != null && identity.getTelematics() != null
                    && identity.getTelematics().hoursOfServiceUrl != null) {
                mHOSInfo = new HOSInfo();
                mHOSInfo.url = identity.getTelematics().hoursOfServiceUrl;
            }
        } else if (mLastClockUpdate > 0
                && System.currentTimeMillis() - mLastClockUpdate > EXPIRY_INTERVAL) {
            mHOSInfo.setState(HOSInfo.State.EXPIRED);
        }
        // Callbacks are notified even when nothing changed.
        notifyCallbacks();
    }

    /**
     * Takes the portal clock script's report: {@code hos} is the JSON of an {@link HOSInfo}
     * (clocks, driving flag, optionally the portal URL and scripts); a non-empty {@code message}
     * means the clocks could not be read, which is reported as FAILED.
     */
    public void updateClocks(String hos, String message) {
        Log.d(LOG_TAG, "updateClocks(): " + message);
        HOSInfo info = null;

        // A non-empty message skips parsing even when hos holds JSON. A null hos makes Gson return
        // null, which also ends as FAILED.
        if (message == null || message.length() == 0) {
            try {
                info = LineItem.createGson().fromJson(hos, HOSInfo.class);
            } catch (JsonParseException e) {
                Log.w(LOG_TAG, "Failed to read clocks: " + e.getMessage());
            }
        }

        // On failure mDriving and mLastClockUpdate keep their previous values, so a failed read
        // neither clears the driving state nor resets the expiry time.
        if (info == null) {
            info = new HOSInfo();
            info.setState(HOSInfo.State.FAILED);
        } else {
            mLastClockUpdate = System.currentTimeMillis();
            mDriving = info.driving;
        }

        // A report without the URL or scripts inherits them from the previous info, so a FAILED
        // state still points at the portal.
        if (mHOSInfo != null) {
            if (info.url == null) info.url = mHOSInfo.url;
            if (info.logoutJavascript == null) info.logoutJavascript = mHOSInfo.logoutJavascript;
            if (info.spinnerJavascript == null) info.spinnerJavascript = mHOSInfo.spinnerJavascript;
        }
        mHOSInfo = info;
        notifyCallbacks();
    }

    protected void notifyCallbacks() {
        // The state is captured before posting, and the callback set is copied under the lock.
        // Adding or removing callbacks during delivery then cannot disturb the loop. A callback
        // removed after the copy still receives this update.
        final Boolean driving = mDriving;
        final HOSInfo hos = mHOSInfo;
        final ArrayList<Callback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks.keySet());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.updateStatus(driving, hos);
                }
            }
        });
    }
}

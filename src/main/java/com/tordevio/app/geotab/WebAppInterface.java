package com.tordevio.app.geotab;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.geotab.event.ActiveDriverEvent;
import com.tordevio.app.geotab.event.DriverActionEvent;

import de.greenrobot.event.EventBus;

/**
 * The "Android" object the HOS portal's scripts call. postMessage() says the driver must act in
 * the portal; summaryCallback(obj, msg) gets the driver summary as a JSON object with a "driver"
 * name; clockCallback(obj, msg) gets the clocks (see DriverStatusManager.updateClocks). A
 * non-empty msg is an error message from the script.
 */
public class WebAppInterface {
    private static final String LOG_TAG = WebAppInterface.class.getName();

    protected HOSActivity mActivity;

    public WebAppInterface(HOSActivity activity) {
        mActivity = activity;
    }

    /**
     * Bridge methods are not called on the main thread. The posts below go through EventBus, and
     * clockCallback moves to the UI thread itself.
     */
    @JavascriptInterface
    public void postMessage() {
        Log.d(LOG_TAG, "postMessage()");
        EventBus.getDefault().post(new DriverActionEvent());
    }

    @JavascriptInterface
    public void summaryCallback(String obj, String msg) {
        Log.d(LOG_TAG, "summaryCallback(): " + msg);
        // An error message or a missing object posts no driver event.
        if (obj == null || (msg != null && msg.length() > 0)) {
            return;
        }
        // Malformed JSON, a non-object, or a non-string driver throw RuntimeExceptions. They are
        // logged and dropped rather than raised back into the page's script.
        try {
            JsonObject summary = JsonParser.parseString(obj).getAsJsonObject();
            // A missing or JSON-null driver posts nothing.
            if (summary.has("driver") && !summary.get("driver").isJsonNull()) {
                EventBus.getDefault().post(new ActiveDriverEvent(summary.get("driver").getAsString()));
            }
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Failed to read driver summary: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void clockCallback(final String obj, final String msg) {
        Log.d(LOG_TAG, "clockCallback(): " + msg);
        // The message is passed on untouched; a non-empty one makes updateClocks report FAILED.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.mInMotionDetector.getDriverStatusManager().updateClocks(obj, msg);
            }
        });
    }
}

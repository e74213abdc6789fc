// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which the Maven registry
// does not serve. There is no config server: values are the defaults read from the app's XML
// resource (<defaultsMap><entry><key/><value/></entry>...), and a fetch completes at once with
// nothing new, so there is never anything to activate.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String LOG_TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    /** Reads the defaults from an XML resource of the app. */
    public void setDefaults(int resourceId) {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read the defaults", e);
            return;
        }
        mDefaults.clear();
        mDefaults.putAll(defaults);
    }

    /** No server to ask: completes successfully with nothing new fetched. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing is ever fetched, so nothing changes: false. */
    public boolean activateFetched() {
        return false;
    }

    /** The value for key, or "" when there is none. */
    public String getString(String key) {
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case gives true here, while Firebase also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(getString(key));
    }
}

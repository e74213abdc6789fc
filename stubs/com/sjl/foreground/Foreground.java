// Stand-in for com.sjl.foreground.Foreground, which the Maven registry does not serve.
// Counts the app's started activities: the app is in the foreground while at least one is started,
// and listeners hear each change.
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static Foreground sInstance;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted;

    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /** The instance made by init(). */
    public static Foreground get() {
        if (sInstance == null) {
            throw new IllegalStateException("Foreground is not initialised: call init(Application) first");
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mStarted > 0;
    }

    public Binding addListener(final Listener listener) {
        mListeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                mListeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted++ == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0 && --mStarted == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}

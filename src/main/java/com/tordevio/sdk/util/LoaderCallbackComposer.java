/*
 * Links several ComposableLoaderCallbacks to one Callback. The constructor hands this composer to
 * each of them. Each onLoadFinished then reports here after its own deliverResult has run, and the
 * Callback fires the first time every given callback has reported. If no callbacks are given,
 * nothing ever reports, so the Callback never fires.
 */
package com.tordevio.sdk.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Waits for several loaders: calls back once, when each of the given callbacks has delivered a
 * result.
 */
public class LoaderCallbackComposer {

    public interface Callback {
        void onLoadersComplete(Iterable<ComposableLoaderCallbacks> callbacks);
    }

    private final Callback mCallback;
    private final List<ComposableLoaderCallbacks> mCallbacks;
    /**
     * A set, so a loader that delivers twice still counts only once toward completion.
     */
    private final Set<ComposableLoaderCallbacks> mCompleted = new HashSet<ComposableLoaderCallbacks>();
    /**
     * Keeps the Callback to a single call, even when loaders deliver fresh results again later.
     */
    private boolean mFired;

    public LoaderCallbackComposer(Callback callback, ComposableLoaderCallbacks... callbacks) {
        mCallback = callback;
        mCallbacks = Arrays.asList(callbacks);
        for (ComposableLoaderCallbacks c : callbacks) {
            c.setComposer(this);
        }
    }

    synchronized void onLoaderComplete(ComposableLoaderCallbacks callbacks) {
        mCompleted.add(callbacks);
        // With callbacks A and B, A finishing leaves {A}, which does not contain both. B finishing
        // then completes the set and fires the Callback.
        if (!mFired && mCompleted.containsAll(mCallbacks)) {
            mFired = true;
            mCallback.onLoadersComplete(mCallbacks);
        }
    }
}

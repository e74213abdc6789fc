package com.tordevio.sdk.util;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Loader callbacks that a {@link LoaderCallbackComposer} can wait on: subclasses handle each
 * result in deliverResult, and the composer is told when it has arrived.
 */
public abstract class ComposableLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {

    /**
     * Set by the LoaderCallbackComposer constructor. It stays null when these callbacks are used
     * on their own.
     */
    private LoaderCallbackComposer mComposer;

    void setComposer(LoaderCallbackComposer composer) {
        mComposer = composer;
    }

    public abstract void deliverResult(Loader<T> loader, T data);

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        // The result is handled before the composer is told, so the composer's callback sees every
        // result already delivered.
        deliverResult(loader, data);
        if (mComposer != null) {
            mComposer.onLoaderComplete(this);
        }
    }
}

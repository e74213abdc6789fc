package com.tordevio.app.web;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient that lets a web page's video go full screen, and leaves full screen on back.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    protected CustomViewCallback mCustomViewCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A non-null callback marks full screen as active; onBackPressed depends on it.
        mCustomViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // Cleared after use, so the callback is told only once even when the page and back both
        // hide the view.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    /**
     * Leaves full-screen video; true when there was one to leave, so back is consumed.
     */
    public boolean onBackPressed() {
        if (mCustomViewCallback == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }
}

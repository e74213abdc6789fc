/*
 * A WebView that keeps behaving as if its window were visible, so media keeps playing while the
 * window is hidden. Window visibility changes are rewritten before they reach WebView, attach and
 * detach are logged, and a foreground flag can be set from outside.
 */
package com.tordevio.app.geotab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class MediaWebView extends WebView {

    private final static String LOG_TAG = MediaWebView.class.getName();
    
    
    /**
     * Holds the last value given to setForeground, and is false until then.
     */
    private boolean isForeground = false;
    
    public MediaWebView(Context context) {
        super(context);
    }

    public MediaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Report the window as visible so media keeps playing; a change
        // to GONE is not passed on at all.
        if (visibility != View.GONE) {
            // An INVISIBLE change arrives here as VISIBLE, while a GONE change leaves the last
            // reported state in place.
            super.onWindowVisibilityChanged(View.VISIBLE);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(LOG_TAG, "onAttachedToWindow()");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(LOG_TAG, "onDetachedFromWindow()");
    }
    
    public void setForeground(boolean foreground) {
        Log.d(LOG_TAG, "setForeground(): " + foreground);
        isForeground = foreground;
    }
}

package com.tordevio.app.web;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView helpers.
 */
public class WebUtil {

    /**
     * Draws the WebView in a hardware layer where the platform supports it well, and in software
     * on the older versions whose hardware WebView drawing flickers.
     */
    public static void handleHardwareAcceleration(WebView view) {
        // KITKAT is API 19: hardware layer from it on, software drawing below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}

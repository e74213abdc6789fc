/*
 * Only logs each orientation value it receives, including null.
 */
package com.tordevio.app.scanning

import android.util.Log

import androidx.lifecycle.Observer

object OrientationObserver : Observer<Int> {
    override fun onChanged(t: Int?) {
        Log.d(CaptureActivity.LOG_TAG, "Orientation changed: $t")
    }
}

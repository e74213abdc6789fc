/*
 * Once the preview surface exists, picks a preview size from the display and camera
 * characteristics and resizes the preview view to it. It then posts camera setup to the view's
 * queue, so setup runs after that layout change. Setup runs only when every permission is granted;
 * otherwise the missing ones are requested.
 */
package com.tordevio.app.scanning

import android.util.Log
import android.view.SurfaceHolder

import com.tordevio.app.R
import com.tordevio.app.scanning.camera.AutoFitSurfaceView
import com.tordevio.app.scanning.camera.getPreviewOutputSize

internal class CaptureSurfaceCallback(private val activity: CaptureActivity) :
        SurfaceHolder.Callback {

    /**
     * Left empty because the size is chosen once in surfaceCreated, so later surface changes are
     * ignored.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Selects appropriate preview size and configures view finder
        val previewSize = getPreviewOutputSize(
                activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).display,
                activity.characteristics,
                SurfaceHolder::class.java
        )
        Log.d(CaptureActivity.LOG_TAG, "View finder size: ${activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).width} x ${activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).height}")
        Log.d(CaptureActivity.LOG_TAG, "Selected preview size: $previewSize")
        // The preview height is passed first and the width second.
        activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).setLayoutParams(activity.buildLayoutParams(previewSize.height, previewSize.width))

        // To ensure that size is set, initialize camera in the view's thread
        activity.findViewById<AutoFitSurfaceView>(R.id.camera_preview).post(object : Runnable {
            override fun run() {
                // initializeCamera runs only when no permission is missing; otherwise it is not
                // called here.
                if (activity.listUngrantedPermissions().isEmpty()) {
                    activity.initializeCamera()
                } else {
                    activity.requestPermissions(activity.listUngrantedPermissions())
                }
            }
        })
    }
}

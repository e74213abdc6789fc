/*
 * Bridges the camera2 open callback to a suspended coroutine. The coroutine waiting on cont gets
 * the device once it opens, or an exception on error. A disconnect only logs and finishes the
 * activity.
 */
package com.tordevio.app.scanning

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.util.Log

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

/** Resumes the waiting coroutine once the camera has been opened or has failed */
class CameraStateCallback(
        private val cont: CancellableContinuation<CameraDevice>,
        private val activity: CaptureActivity,
        private val manager: CameraManager,
        private val cameraId: String,
        private val handler: Handler
) : CameraDevice.StateCallback() {

    /** Called when the camera is opened */
    override fun onOpened(device: CameraDevice) {
        // Delivers the opened device to the coroutine suspended on cont.
        cont.resume(device)
    }

    /** Called when the camera is disconnected */
    override fun onDisconnected(device: CameraDevice) {
        Log.w(CaptureActivity.LOG_TAG, "Camera $cameraId has been disconnected")
        // A disconnect does not resume cont; the whole activity is ended instead.
        activity.finish()
    }

    /** Called when an error condition occurs */
    override fun onError(device: CameraDevice, error: Int) {
        // Codes other than the five listed constants map to Unknown.
        val msg = when (error) {
            CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
            CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
            CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
            CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
            CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
            else -> "Unknown"
        }
        // Example: camera id 0 with error 1 (ERROR_CAMERA_IN_USE) gives "Camera 0 error: (1)
        // Camera in use".
        val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
        Log.e(CaptureActivity.LOG_TAG, exc.message, exc)
        // Skips the resume if cont is already completed or cancelled, for example after onOpened,
        // because resuming twice throws.
        if (cont.isActive) cont.resumeWithException(exc)
    }
}

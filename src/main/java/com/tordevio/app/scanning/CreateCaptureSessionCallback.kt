/*
 * Turns the camera2 session-setup callback into a coroutine result: one of the two callbacks
 * resumes the stored continuation, either with the configured session or with an exception.
 */
package com.tordevio.app.scanning

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Handler
import android.util.Log
import android.view.Surface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CreateCaptureSessionCallback(
    private val cont: Continuation<CameraCaptureSession>,
    private val device: CameraDevice,
    private val targets: List<Surface>,
    private val handler: Handler
): CameraCaptureSession.StateCallback() {

    /**
     * The suspended caller gets this session back as its result.
     */
    override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

    override fun onConfigureFailed(session: CameraCaptureSession) {
	val exc = RuntimeException("Camera ${device.id} session configuration failed")
	Log.e(CaptureActivity.LOG_TAG, exc.message, exc)
	// The waiting coroutine gets this exception instead of a session, so its caller must handle
	// the failure.
	cont.resumeWithException(exc)
    }
}

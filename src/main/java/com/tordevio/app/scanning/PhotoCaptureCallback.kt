package com.tordevio.app.scanning

import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.tordevio.app.scanning.camera.computeExifOrientation
import com.tordevio.sdk.scanning.ImageManager

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeoutException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

/**
 * Scores each captured frame and keeps the best one in the shared Ref holders across calls.
 * Resumes the continuation once captureCount frames have been processed.
 */
class PhotoCaptureCallback(
        private val cont: Continuation<CaptureActivity.Companion.CombinedCaptureResult>,
        private val imageQueue: ArrayBlockingQueue<Image>,
        private val imageManager: ImageManager,
        private val bestScore: Ref.FloatRef,
        private val bestImage: Ref.ObjectRef<Image?>,
        private val bestResult: Ref.ObjectRef<CaptureResult?>,
        private val exifOrientation: Ref.ObjectRef<Int?>,
        private val imagesProcessed: Ref.IntRef,
        private val activity: CaptureActivity
) : CameraCaptureSession.CaptureCallback() {

    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        super.onCaptureCompleted(session, request, result)
        val resultTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
        Log.d(CaptureActivity.LOG_TAG, "Capture result received: $resultTimestamp")

        // Fail the capture if the images don't arrive in time
        val exc = TimeoutException("Image dequeuing took too long")
        val timeoutRunnable = Runnable { cont.resumeWithException(exc) }
        // 50000 ms is 50 seconds. It is removed once this frame is dequeued, so a single
        // slow frame fails the whole capture.
        activity.imageReaderHandler.postDelayed(timeoutRunnable, 50000L)

        // Start a new coroutine which takes the next image, scores it and returns the result when done
        activity.lifecycleScope.launch(cont.context) {
            // Blocks until the listener enqueues a frame. Frames are paired with results by
            // arrival order, not by timestamp.
            val image = imageQueue.take()
            activity.imageReaderHandler.removeCallbacks(timeoutRunnable)
            Log.d(CaptureActivity.LOG_TAG, "Image result ${result}")
            val planesArr = image.planes
            val plane = planesArr[0]
            val byteBuffer = plane.buffer

            // Copies the buffer's full capacity from plane 0. The rewind resets the position so
            // the same bytes can be read again later.
            val byteArray = ByteArray(byteBuffer.capacity())
            byteBuffer.get(byteArray)
            byteBuffer.rewind()

            //Evaluate image quality
            val bitmapImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            val imageScore = imageManager.scoreImageQuality(bitmapImage)
            Log.d(CaptureActivity.LOG_TAG, "Image score: $imageScore")

            //Only save image if it's score is higher than the best
            if (imageScore > bestScore.element) {
                bestImage.element?.close()
                bestScore.element = imageScore
                bestImage.element = image
                bestResult.element = result

                // Compute EXIF orientation metadata
                val rotation = activity.relativeOrientation.value ?: 0
                val facing = activity.characteristics.get(CameraCharacteristics.LENS_FACING)
                val mirrored = facing == CameraCharacteristics.LENS_FACING_FRONT
                exifOrientation.element = computeExifOrientation(rotation, mirrored)
            } else {
                image.close()
            }

            //Once enough images have been scored, deliver the best one
            imagesProcessed.element++
            if (imagesProcessed.element >= activity.captureCount) {
                Log.d(CaptureActivity.LOG_TAG, "Best image score: ${bestScore.element}")

                // Remove the timeout, clear the callback, and discard images in the queue
                activity.imageReaderHandler.removeCallbacks(timeoutRunnable)
                // Detaching the listener first stops new frames from entering the queue while it
                // is being drained.
                activity.imageReader.setOnImageAvailableListener(null, null)
                while (imageQueue.size > 0) {
                    imageQueue.take().close()
                }

                // Throws IllegalStateException if no frame scored above the initial bestScore.
                checkNotNull(bestImage.element)
                checkNotNull(bestResult.element)
                checkNotNull(exifOrientation.element)

                // Build the result and resume with just the one with the highest score
                val imageResult = CaptureActivity.Companion.CombinedCaptureResult(
                        bestImage.element as Image, bestResult.element as CaptureResult,
                        exifOrientation.element as Int, activity.imageReader.imageFormat)
                cont.resume(imageResult)
            }
        }
    }
}

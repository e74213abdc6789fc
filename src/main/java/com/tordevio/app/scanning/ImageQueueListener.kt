package com.tordevio.app.scanning

import android.media.Image
import android.media.ImageReader
import android.util.Log

import java.util.concurrent.ArrayBlockingQueue

class ImageQueueListener(private val imageQueue: ArrayBlockingQueue<Image>) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader?) {
        val image = reader!!.acquireNextImage()
        Log.d(CaptureActivity.LOG_TAG, "Image available in queue: ${image.timestamp}")
        // Drops and closes the frame when the queue is already full, instead of blocking.
        if (!imageQueue.offer(image)) {
            image.close()
        }
    }
}

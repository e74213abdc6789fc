package com.tordevio.app.scanning

import android.graphics.ImageFormat
import android.media.ExifInterface
import android.media.ImageReader
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.scanning.camera.AutoFitSurfaceView
import com.tordevio.sdk.scanning.ImageSetFactory
import com.tordevio.sdk.util.view.ColoredProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns early, opening nothing, when any permission is still ungranted or no camera is selected.
 */
suspend fun CaptureActivity.initializeCameraCoroutine() {
    // Open the selected camera
    if (listUngrantedPermissions().isNotEmpty() || mCameraId == null) {
	return
    }
    // The null check above covers mCameraId here; the camera must be open before a session can
    // target the surfaces.
    camera = openCamera(mCameraManager, mCameraId!!, cameraHandler)

    // Get the size used for captured images
    val size = capturedImageSize
    Log.d(CaptureActivity.LOG_TAG, "Capturing images at $size")

    // Initialize an image reader which will be used to capture still photos when the preview
    // is tapped.
    imageReader = ImageReader.newInstance(
	size.width,
	size.height,
	ImageFormat.JPEG,
	captureCount
    )

    // Creates list of Surfaces where the camera will output frames
    val targets = listOf(
	findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder.surface,
	imageReader.surface
    )

    // Start a capture session using our open camera and list of Surfaces where frames will go
    session = createCaptureSession(camera, targets, cameraHandler)

    // Begin showing a preview from the captured frames from the camera.
    startPreview(session)

    // Tapping the preview takes the picture and saves it.
    val cameraPreview = findViewById<AutoFitSurfaceView>(R.id.camera_preview)
    // The view is disabled at once so further taps cannot start overlapping captures; it is
    // re-enabled through view.post after the capture work finishes.
    cameraPreview.setOnClickListener { view ->
	view.isEnabled = false

	// Show progress bar and hide the camera notice
	findViewById<ColoredProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
	findViewById<ImageView>(R.id.camera_notice).visibility = View.GONE

	// Hide the import documents button while we wait for results
	findViewById<ImageButton>(R.id.import_button).visibility = View.GONE

	Log.d(CaptureActivity.LOG_TAG,"cameraPreview onClick - Flash enabled: $mFlashEnabled")

	// Capture, file save and EXIF writing run on the IO dispatcher; view updates and the document
	// change switch back to Main.
	lifecycleScope.launch(Dispatchers.IO) {
	    // Perform I/O operations here.
	    takePhoto().use { result ->
		Log.d(CaptureActivity.LOG_TAG, "Result received: $result")

		// A null flash flag is logged as no flash, kept apart from flash switched off.
		val event = when(mFlashEnabled) {
		    null -> Analytics.ScanFlowEvent.CAPTURE_NO_FLASH
		    true -> Analytics.ScanFlowEvent.CAPTURE_FLASH_ON
		    false -> Analytics.ScanFlowEvent.CAPTURE_FLASH_OFF
		}
		Analytics.logEvent(event);

		// Save the result to disk
		val output = saveResult(result)
		Log.d(CaptureActivity.LOG_TAG, "Image saved: ${output.absolutePath}")

		// Only .jpg output gets the capture orientation stored as an EXIF tag; other files are
		// left as saved.
		if (output.extension == "jpg") {
		    val exif = ExifInterface(output.absolutePath)
		    exif.setAttribute(
			ExifInterface.TAG_ORIENTATION, result.orientation.toString()
		    )
		    exif.saveAttributes()
		    Log.d(CaptureActivity.LOG_TAG, "EXIF metadata saved: ${output.absolutePath}")
		}

		// Continue on the main thread with the saved file
		withContext(Dispatchers.Main) {
		    // Hide the progress bar
		    val bar = findViewById<ColoredProgressBar>(R.id.progress_bar)
		    bar.visibility = View.GONE

		    // Create a new ImageSet from the image
		    val imageUri = Uri.Builder()
			.path(output.absolutePath)
			.scheme("file")
			.build()
		    val imageSetFactory = ImageSetFactory(this@initializeCameraCoroutine)
		    val imageSet = imageSetFactory.fromUri(imageUri)
		    Log.d(CaptureActivity.LOG_TAG, "ImageSet captured: $imageSet")

		    // Hide the progress bar
		    val progressBar = findViewById<ColoredProgressBar>(R.id.progress_bar)
		    progressBar.visibility = View.GONE

		    // Apply this new set to the page & document, and go to the next step
		    val page = mDocumentPage?.get()
		    // With no page held, the image set is dropped and setIncompletePage receives null, but
		    // the flow still moves onward.
		    page?.imageSet = imageSet
		    mDocument?.setIncompletePage(page)
		    onward()
		}
	    }

	    // Re-enable click listener after image is saved
	    view.post { view.isEnabled = true }
	}
    }
}

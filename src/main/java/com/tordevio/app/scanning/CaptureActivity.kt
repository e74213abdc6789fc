package com.tordevio.app.scanning

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.tordevio.app.R
import com.tordevio.app.analytics.Analytics
import com.tordevio.app.scanning.camera.AutoFitSurfaceView
import com.tordevio.sdk.scanning.Document
import com.tordevio.sdk.scanning.DocumentPage
import com.tordevio.sdk.scanning.ImageManager
import com.tordevio.sdk.scanning.ImageSetFactory
import com.tordevio.sdk.util.SimpleAlert
import com.tordevio.sdk.util.inject.InjectingAppCompatActivity
import com.tordevio.sdk.util.view.ColoredProgressBar

import dagger.Lazy

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ArrayBlockingQueue

import javax.inject.Inject
import javax.inject.Named

import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Camera2 capture screen of the scan flow. The preview surface's callback opens the back camera;
 * a tap on the preview captures, scores and saves a picture (see initializeCameraCoroutine), and
 * the import button takes a JPEG from a file instead. Either way the picture becomes the current
 * document's incomplete page and the flow moves on to ImagePreviewActivity.
 */
class CaptureActivity : InjectingAppCompatActivity() {

    companion object {
        @JvmField
        val LOG_TAG: String = CaptureActivity::class.java.name

        const val ARG_BATCH = "ARG_BATCH"
        const val ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE"
        const val ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON"
        const val ARG_FORM_CODE = "ARG_FORM_CODE"
        const val ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS"
        const val ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE"

        const val REQUEST_CAMERA_PERMISSION = 1
        const val REQUEST_LIBRARY_IMPORT = 2

        /** Largest picture taken, in pixels, as for the camera1 screen */
        const val MAX_IMAGE_SIZE = ImageCaptureActivity.MAX_IMAGE_SIZE

        /** Camera2 needs Lollipop; older devices keep the camera1 screen */
        @JvmStatic
        fun getCaptureActivity(): Class<out Activity> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) CaptureActivity::class.java
                else ImageCaptureActivity::class.java

        /** One captured frame with its capture metadata; closing it frees the frame */
        class CombinedCaptureResult(
                val image: Image,
                val metadata: CaptureResult,
                val orientation: Int,
                val format: Int
        ) : Closeable {
            override fun close() = image.close()
        }
    }

    @field:[Inject Named("current")]
    @JvmField
    var mDocument: Document? = null

    @field:Inject
    @JvmField
    var mDocumentPage: Lazy<DocumentPage>? = null

    val mCameraManager: CameraManager by lazy {
        getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /** The first back-facing camera, null when the device has none */
    val mCameraId: String? by lazy {
        mCameraManager.cameraIdList.firstOrNull {
            mCameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK
        }
    }

    val characteristics: CameraCharacteristics by lazy {
        mCameraManager.getCameraCharacteristics(mCameraId!!)
    }

    /** Largest JPEG size of the camera that stays within MAX_IMAGE_SIZE pixels */
    val capturedImageSize: Size by lazy {
        val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                .getOutputSizes(android.graphics.ImageFormat.JPEG)
        sizes.filter { it.width * it.height <= MAX_IMAGE_SIZE }.maxByOrNull { it.width * it.height }
                ?: sizes.minByOrNull { it.width * it.height }!!
    }

    /** Frames taken per tap; the best scored one is kept */
    val captureCount = 1

    /** Null when the camera has no flash unit */
    var mFlashEnabled: Boolean? = null

    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    val cameraHandler = Handler(cameraThread.looper)
    private val imageReaderThread = HandlerThread("ImageReaderThread").apply { start() }
    val imageReaderHandler = Handler(imageReaderThread.looper)

    lateinit var camera: CameraDevice
    lateinit var session: CameraCaptureSession
    lateinit var imageReader: ImageReader

    private val orientationData = MutableLiveData<Int>()

    /** Rotation of the pictures relative to the device as it is held, in degrees */
    val relativeOrientation: LiveData<Int> = orientationData

    private lateinit var orientationListener: OrientationEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)

        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN || mCameraId == null) return
                val deviceDegrees = when {
                    orientation <= 45 -> 0
                    orientation <= 135 -> 90
                    orientation <= 225 -> 180
                    orientation <= 315 -> 270
                    else -> 0
                }
                val sensorDegrees = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_FRONT) -1 else 1
                val relative = (sensorDegrees + deviceDegrees * sign + 360) % 360
                if (relative != orientationData.value) orientationData.postValue(relative)
            }
        }
        relativeOrientation.observe(this, OrientationObserver)

        val flashButton = findViewById<ImageButton>(R.id.flash_button)
        if (mCameraId != null &&
                characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
            mFlashEnabled = false
            flashButton.setOnClickListener {
                mFlashEnabled = mFlashEnabled != true
                flashButton.setImageResource(
                        if (mFlashEnabled == true) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
            }
        } else {
            flashButton.visibility = View.GONE
        }

        if (mCameraId != null) {
            findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder
                    .addCallback(CaptureSurfaceCallback(this))
        } else {
            Log.w(LOG_TAG, "No back-facing camera; only importing is possible")
        }
    }

    override fun onResume() {
        super.onResume()
        orientationListener.enable()
        findViewById<ColoredProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<ImageView>(R.id.camera_notice).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.import_button).visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    override fun onStop() {
        super.onStop()
        // The preview surface is created again on return, which reopens the camera
        if (::camera.isInitialized) {
            camera.close()
        }
        if (::imageReader.isInitialized) {
            imageReader.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraThread.quitSafely()
        imageReaderThread.quitSafely()
    }

    /** Layout params giving the preview the full screen width and the given aspect ratio */
    fun buildLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams {
        val params = findViewById<AutoFitSurfaceView>(R.id.camera_preview).layoutParams
        params.width = resources.displayMetrics.widthPixels
        params.height = params.width * height / width
        return params
    }

    fun listUngrantedPermissions(): List<String> =
            listOf(Manifest.permission.CAMERA).filter {
                ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            }

    fun requestPermissions(permissions: List<String>) {
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), REQUEST_CAMERA_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() &&
                    grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                initializeCamera()
            } else {
                finish()
            }
        }
    }

    fun initializeCamera() {
        lifecycleScope.launch {
            try {
                initializeCameraCoroutine()
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Camera initialization failed", e)
                SimpleAlert.showAlert(this@CaptureActivity, "Oops!",
                        "Error starting the camera. Details: " + e.message)
            }
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun openCamera(manager: CameraManager, cameraId: String, handler: Handler): CameraDevice =
            suspendCancellableCoroutine { cont ->
                manager.openCamera(cameraId, CameraStateCallback(cont, this, manager, cameraId, handler),
                        handler)
            }

    @Suppress("DEPRECATION")
    suspend fun createCaptureSession(device: CameraDevice, targets: List<Surface>,
            handler: Handler): CameraCaptureSession =
            suspendCoroutine { cont ->
                device.createCaptureSession(targets,
                        CreateCaptureSessionCallback(cont, device, targets, handler), handler)
            }

    fun startPreview(session: CameraCaptureSession) {
        val request = session.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        request.addTarget(findViewById<AutoFitSurfaceView>(R.id.camera_preview).holder.surface)
        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        session.setRepeatingRequest(request.build(), null, cameraHandler)
    }

    /** Takes captureCount frames and resumes with the best scored one */
    suspend fun takePhoto(): CombinedCaptureResult = suspendCoroutine { cont ->
        // Frames left in the reader by an earlier capture would be taken for this one
        while (true) {
            val stale = imageReader.acquireNextImage() ?: break
            stale.close()
        }
        val imageQueue = ArrayBlockingQueue<Image>(captureCount)
        imageReader.setOnImageAvailableListener(ImageQueueListener(imageQueue), imageReaderHandler)

        val request = session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        request.addTarget(imageReader.surface)
        if (mFlashEnabled == true) {
            request.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
        }
        val bestScore = Ref.FloatRef()
        bestScore.element = -Float.MAX_VALUE
        val callback = PhotoCaptureCallback(cont, imageQueue, ImageManager(), bestScore,
                Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(), Ref.IntRef(), this)
        session.captureBurst(List(captureCount) { request.build() }, callback, cameraHandler)
    }

    /** Writes the captured JPEG to a file of the cache folder */
    fun saveResult(result: CombinedCaptureResult): File {
        val buffer = result.image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        val output = File(cacheDir, "capture-" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(output).use { it.write(bytes) }
        return output
    }

    /** Next step of the flow for the page just taken: the preview screen */
    fun onward() {
        val previewIntent = Intent(this, ImagePreviewActivity::class.java)
        previewIntent.putExtra(ARG_PHOTOGRAPH_MODE, getPhotographMode())
        startActivity(prepareIntent(previewIntent))
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    fun onImportButtonClick(view: View) {
        val intent = Intent()
        intent.type = "image/jpeg"
        intent.action = Intent.ACTION_GET_CONTENT

        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_IMPORT)

        startActivityForResult(Intent.createChooser(intent, "Select Image"), REQUEST_LIBRARY_IMPORT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LIBRARY_IMPORT && resultCode == RESULT_OK && data != null) {
            try {
                val imageSet = ImageSetFactory(this).fromUri(data.data)
                val page = mDocumentPage!!.get()
                page.imageSet = imageSet
                page.pageNumber = mDocument!!.pages.size + 1
                mDocument!!.setIncompletePage(page)
                onward()
            } catch (t: Throwable) {
                Log.e(LOG_TAG, "Exception turning library image into imageset", t)
                SimpleAlert.showAlert(this, "Sorry!", "We are not able to import your selection.")
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getPhotographMode(): Boolean = intent.getBooleanExtra(ARG_PHOTOGRAPH_MODE, false)

    /** Passes the flow's extras on to the next screen */
    private fun prepareIntent(next: Intent): Intent {
        next.putExtra(ARG_BATCH, intent.getParcelableExtra<Parcelable>(ARG_BATCH))
        next.putExtra(ARG_FIELD_VALUE_JSON, intent.getStringExtra(ARG_FIELD_VALUE_JSON))
        next.putExtra(ARG_STARTED_FROM_DOC_PROPS, intent.getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false))
        next.putExtra(ARG_FORM_CODE, intent.getStringExtra(ARG_FORM_CODE))
        next.putExtra(ARG_ADD_DOC_TYPE, intent.getBooleanExtra(ARG_ADD_DOC_TYPE, false))
        return next
    }
}

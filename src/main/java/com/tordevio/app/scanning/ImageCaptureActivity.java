/*
 * Shows a live camera preview and takes a JPEG when the preview is tapped, or imports a JPEG from
 * the device library. Either image becomes an ImageSet on a DocumentPage, which is stored as the
 * injected current Document's incomplete page before ImagePreviewActivity opens with this
 * activity's extras passed along. The surface callbacks drive the camera: surfaceCreated checks
 * permission and opens it, surfaceChanged configures it and starts the preview, and
 * surfaceDestroyed releases it. mFlashEnabled is shared by the flash button, configureFlash and
 * the capture analytics, and mCurrentState blocks a second capture until onResume.
 */
package com.tordevio.app.scanning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.ImageSetFactory;
import com.tordevio.sdk.scanning.Scanbox;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Implements SurfaceHolder.Callback so the preview surface's lifecycle opens, configures and
 * releases the camera, and the permissions callback so that cycle can be replayed once the user
 * grants camera access.
 */
public class ImageCaptureActivity extends InjectingActivity implements SurfaceHolder.Callback, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String LOG_TAG = ImageCaptureActivity.class.getName();

    /**
     * ARG_BATCH, ARG_ADD_DOC_TYPE, ARG_FIELD_VALUE_JSON, ARG_FORM_CODE and
     * ARG_STARTED_FROM_DOC_PROPS are only read to be copied into the preview intent by
     * prepareIntent; ARG_PHOTOGRAPH_MODE also changes behaviour here.
     */
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    /**
     * The request code carries the mode through the library chooser: onActivityResult maps 0 back
     * to photograph mode and 1 to document mode.
     */
    public static final int REQUEST_LIBRARY_IMPORT_PHOTOGRAPH = 0;
    public static final int REQUEST_LIBRARY_IMPORT_DOCUMENT = 1;

    /**
     * Non-null only between a successful Camera.open in surfaceCreated and release in
     * surfaceDestroyed, so each use checks it for null first.
     */
    protected Camera mCamera;
    protected SurfaceView mSurfaceView;
    protected ImageView mCameraNotice, mRescanMessage;
    protected ProgressBar mProgressBar;
    protected ImageButton mImportButton;
    protected ImageButton mFlashButton;

    /**
     * Set by the generated inject adapter before use. dagger.Lazy resolves the DocumentPage on the
     * first get() and returns that same instance on later calls through this field.
     */
    @Inject protected IConfig mConfig;
    @Inject @Named("current") protected Document mDocument;
    @Inject protected Lazy<DocumentPage> mDocumentPage;

    /**
     * True only after startPreview succeeds, so surfaceDestroyed calls stopPreview only on a
     * running preview.
     */
    protected boolean mInPreview = false;
    /**
     * True or false follow the flash button; configureFlash sets null when FLASH_MODE_ON is
     * unsupported, and onPictureTaken logs a different analytics event for each of the three
     * values.
     */
    private Boolean mFlashEnabled = true; // null if no flash found on device

    // Permissions
    private static final int REQUEST_CAMERA_PERMISSION = 103;

    /**
     * onSurfaceClick moves CAPTURE to TAKING and ignores taps while TAKING; only onResume sets
     * CAPTURE again, after the user returns from the preview screen.
     */
    protected enum CaptureState {
        CAPTURE,
        TAKING
    }
    protected CaptureState mCurrentState = CaptureState.CAPTURE;

    /**
     * Pixel-area limit for getBiggestPictureSize when underMax is true: 2592x1944 = 5,038,848
     * passes, while 3264x2448 = 7,990,272 does not.
     */
    public static final int MAX_IMAGE_SIZE = 6000000;

    /**
     * Receives the JPEG bytes from takePicture; the flash state is logged first, while
     * mFlashEnabled still reflects the settings used for this shot.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (mFlashEnabled == null) {
                Analytics.logEvent(Analytics.ScanFlowEvent.CAPTURE_NO_FLASH);
            } else if (mFlashEnabled) {
                Analytics.logEvent(Analytics.ScanFlowEvent.CAPTURE_FLASH_ON);
            } else {
                Analytics.logEvent(Analytics.ScanFlowEvent.CAPTURE_FLASH_OFF);
            }

            try {
                // setCameraParameters sets the JPEG rotation to 0, so the bytes arrive unrotated;
                // the quarter turn the preview gets from setDisplayOrientation(90) is recorded on
                // the ImageSet instead.
                ImageSet imageSet = new ImageSetFactory(ImageCaptureActivity.this).fromBytes(data);
                imageSet.setRotation(90L);
                Log.d(LOG_TAG, "After Image Capture, the imageSet = " + imageSet.toString());
                mProgressBar.setVisibility(View.GONE);

                // The page from the Lazy gets the new image and is stored on the shared current
                // Document before the preview activity starts. Unlike the import path, no page
                // number is set here.
                DocumentPage incompletePage = mDocumentPage.get();
                incompletePage.setImageSet(imageSet);
                mDocument.setIncompletePage(incompletePage);

                Intent previewIntent = new Intent(ImageCaptureActivity.this, ImagePreviewActivity.class);
                previewIntent.putExtra(ARG_PHOTOGRAPH_MODE, getPhotographMode());
                // Copies the caller's flow extras so the preview screen gets the same batch, form
                // and origin information this activity was started with.
                previewIntent = prepareIntent(previewIntent);

                startActivity(previewIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (Throwable t) {
                t.printStackTrace();
                SimpleAlert.showAlert(ImageCaptureActivity.this, "Oops!",
                        "Error capturing image. Details: " + t.getMessage(), (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_capture);

        mSurfaceView = findViewById(R.id.camera_surface_view);
        // Registering the callback here lets surfaceCreated run when the surface appears, and that
        // is where the permission check and camera open happen.
        initSurface();// Needs to be initialized before permissions request


        mCameraNotice = findViewById(R.id.label_instructions);
        mProgressBar = findViewById(R.id.progress_bar);
        mRescanMessage = findViewById(R.id.label_rescan);

        mImportButton = findViewById(R.id.button_import);
        mFlashButton = findViewById(R.id.button_flash_toggle);
        // Stays hidden until configureFlash finds FLASH_MODE_ON among the supported flash modes.
        mFlashButton.setVisibility(View.GONE);

        final Scanbox scanbox = (Scanbox) findViewById(R.id.scanbox);
        boolean isPhotoGraphMode = getPhotographMode();
        // The crop guide is drawn only in document mode, never in photograph mode.
        scanbox.setShowsCropGuide(!isPhotoGraphMode);


        // The label is formatted with the rescan page number and the current page count, for
        // example 2 and 5, then drawn into a rotated bitmap because it is shown in an ImageView.
        if(mDocument.isRescanning()){
            String rescanMessage = String.format(getResources().getString(R.string.label_rescan),
                    mDocument.getRescanPageNumber().intValue(),
                    mDocument.getPages().size());
            mRescanMessage.setImageBitmap(generateMessageBitmap(rescanMessage));
            mRescanMessage.setVisibility(View.VISIBLE);
        } else {
            mRescanMessage.setVisibility(View.GONE);
        }

        // The new value is applied at once only when the camera is open; otherwise the next
        // setCameraParameters call reads mFlashEnabled through configureFlash.
        mFlashButton.setOnClickListener(view -> {
            Log.d(LOG_TAG, "Flash toggle clicked: " + mFlashEnabled);

            if (mFlashEnabled) {
                mFlashEnabled = false;
                mFlashButton.setImageResource(R.drawable.ic_flash_off);
            } else {
                mFlashEnabled = true;
                mFlashButton.setImageResource(R.drawable.ic_flash_on);
            }

            // Apply to camera directly, in case it's already open
            if (mCamera != null) {
                Parameters cameraParameters = mCamera.getParameters();
                configureFlash(cameraParameters);
                mCamera.setParameters(cameraParameters);
            }
        });

    }

    /**
     * Adds this activity as the holder's callback; the push-buffers surface type is the one older
     * platform versions require for a camera preview and is ignored on newer ones.
     */
    private void initSurface() {
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    /**
     * Re-arms capture after returning from the preview screen, since mCurrentState stays TAKING
     * from the previous shot.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCurrentState = CaptureState.CAPTURE;
        mProgressBar.setVisibility(View.GONE);
        mCameraNotice.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the text centred on a 300x50 translucent black band (the text baseline sits at y=25)
     * in 20px type, then rotates it by 270 degrees, giving a 50x300 bitmap; the unrotated source
     * is recycled once copied.
     */
    protected Bitmap generateMessageBitmap(String message){
        Bitmap dst = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(Color.argb(100,0,0,0));
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.rescan_text));
        paint.setTextSize(20.0f);

        //draw text to the Canvas center
        canvas.drawText(message, 150, 25, paint);

        Matrix matrix = new Matrix();
        matrix.setRotate(270);
        Bitmap rotateBitmap = Bitmap.createBitmap(dst, 0, 0, 300, 50, matrix, true);
        dst.recycle();
        return rotateBitmap;
    }


    /**
     * Returns whether the ImageCaptureActivity should operate in photograph mode or not.
     * @return true for photograph mode
     */
    protected boolean getPhotographMode() {
        return getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
    }

    protected boolean isStartedFromDocProps() {
        return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
    }

    /**
     * Returns null only for a null list. targetHeight is the display's shorter side. The first
     * pass keeps sizes whose width/height ratio is within 0.05 of targetRatio and picks the height
     * closest to targetHeight. With targetRatio 1.333 and targetHeight 1080, 1280x720 (1.778) is
     * skipped and 1440x1080 wins with a difference of 0. If nothing matches the ratio, the second
     * pass uses height alone.
     */
    protected Size getOptimalPreviewSize(List<Size> supportedSizes, double targetRatio){
        if (supportedSizes == null)
            return null;

        Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;

        Display display = getWindowManager().getDefaultDisplay();
        int targetHeight = Math.min(display.getHeight(), display.getWidth());

        // Falls back to the window manager's default display height when the display reports a
        // size of zero or less.
        if (targetHeight <= 0) {
            // We don't know the size of SurfaceView, use screen height
            WindowManager windowManager =
                    (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            targetHeight = display.getHeight();
        }

        // Try to find an size that matching aspect ratio and size
        for (Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.05)
                continue;
            if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            Log.v(LOG_TAG, "No preview size match the aspect ratio");
            minHeightDiff = Double.MAX_VALUE;
            for (Size size : supportedSizes) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        Log.v(LOG_TAG, String.format("Optimal preview size is %sx%s", optimalSize.width, optimalSize.height));
        return optimalSize;
    }


    /**
     * A null list counts as unsupported, because Camera.Parameters returns null for feature lists
     * a device does not report.
     */
    protected static boolean isSupported(String candidate, List<String> supported) {
        return supported != null && supported.indexOf(candidate) >= 0;
    }

    /**
     * Returns early while there is no surface or no camera, which is the case while the permission
     * request is pending. The display orientation is always 90 degrees; the current rotation is
     * only logged. If startPreview throws, the user sees a toast and mInPreview stays false.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(LOG_TAG, "surfaceChanged()");

        if (holder.getSurface() == null){
            // preview surface does not exist
            Log.d(LOG_TAG, "holder.getSurface() == null");
            return;
        }

        if (mCamera == null){
            // Camera not yet initialized
            return;
        }

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Log.d(LOG_TAG, "Rotation: " + rotation);
        mCamera.setDisplayOrientation(90);

        // Give a subclass control over camera settings.
        setCameraParameters(width, height);

        // Start preview.
        try {
            mCamera.startPreview();
            mInPreview = true;
        } catch (Exception e){
            Log.w(LOG_TAG, "Error starting preview: " + e.getMessage());
            Toast.makeText(this, "Error starting preview.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Give subclasses control over camera settings.
     * <p> These settings should make the preview match what is captured when callers handle
     * the jpegCallback callback.
     * <p> This default implementation attempts to choose the nicest image size, and it changes
     * the surfaceView layout to match the entire surfaceView view, with overflow or
     * underflow on one side.
     *
     * @param w the width of the view being preview
     * @param h the height of the view being preview (typically the entire screen height)
     */
    @SuppressLint("InlinedApi")
    protected void setCameraParameters(int w, int h) {
        // Get the initial camera parameter set.
        Parameters params = mCamera.getParameters();

        // Use 70% JPEG quality
        params.setJpegQuality(70);

        // Iterate the supported picture sizes, and choose an appropriate one.
        Size pictureSize = getBestPictureSize(params.getSupportedPictureSizes());

        // Null only when the device reports no picture sizes; the size is then read back from
        // params so the camera's current picture size is used instead.
        if (pictureSize != null) {
            Log.v(mConfig.getTag(), "Setting picture size: " + sizeInfo(pictureSize));
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }

        // Iterate the supported preview sizes, and choose an appropriate one.
        pictureSize = params.getPictureSize();

        // The preview's aspect ratio is matched to the picture's, for example 2592/1944 = 1.333,
        // so the preview frames what the JPEG will contain.
        Size previewSize = getOptimalPreviewSize(
                params.getSupportedPreviewSizes(),
                pictureSize.width / (double)pictureSize.height);

        if (previewSize != null)
            params.setPreviewSize(previewSize.width, previewSize.height);

        // Figure out what we're left with.
        previewSize = params.getPreviewSize();

        // Every rotation case passes the preview height as buildLayoutParams' first argument and
        // the width as its second, matching the 90-degree display orientation set in
        // surfaceChanged.
        Display display = getWindowManager().getDefaultDisplay();
        // Adjust the SurfaceView to match the aspect ratio of the preview.
        switch (display.getRotation()) {
        case Surface.ROTATION_0:
            mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height, previewSize.width));
            break;

        case Surface.ROTATION_90:
            mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height,
                    previewSize.width));
            break;
        case Surface.ROTATION_180:
            mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height,
                    previewSize.width));
            break;
        case Surface.ROTATION_270:
            mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height,
                    previewSize.width));
            break;
        }

        List<String> supportedTuning = params.getSupportedSceneModes();
        Log.v(LOG_TAG, "Supported scene modes: " + supportedTuning);

        // Set a preferred scene mode; only applies if
        // Parameters.getSupportedSceneModes() is non-null.

        // set focus
        if (!configureFocus(params)) {
            // Reached when neither continuous-picture nor auto focus is allowed; switches to the
            // auto scene mode if supported and retries, and a second failure is only logged.
            String sceneMode = Parameters.SCENE_MODE_AUTO;
            if (isSupported(sceneMode, supportedTuning)) {
                Log.i(LOG_TAG, "Unable to set focus or flash mode as desired, falling back to auto mode.");
                params.setSceneMode(sceneMode);
                if (!configureFocus(params))
                    Log.e(LOG_TAG, "Unable to set focus or flash in auto scene mode");
            }
        }

        // Besides setting the flash mode, this shows the flash button or sets mFlashEnabled to
        // null, so it runs on every parameter setup.
        configureFlash(params);

        // Set picture format
        params.setPictureFormat(ImageFormat.JPEG);

        // Keeps the JPEG unrotated; onPictureTaken records the 90-degree rotation on the ImageSet
        // instead.
        params.setRotation(0);

        int focusWidth = params.getPreviewSize().width;
        int focusHeight = params.getPreviewSize().height;

        // Once you've adjusted the camera parameters, it is NECESSARY to call
        // setParameters() with them, or else your changes will not apply.
        mCamera.setParameters(params);
    }

    /**
     * Continuous-picture focus is used when shouldContinuousFocus allows it, then auto focus;
     * returning false leaves the focus mode unchanged so the caller can try a scene-mode fallback.
     */
    protected boolean configureFocus(Parameters params) {
        if (shouldContinuousFocus(params)) {
            // Prefer continuous picture focus.
            String focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            params.setFocusMode(focusMode);
        } else if (canAutoFocus(params)) {
            String focusMode = Parameters.FOCUS_MODE_AUTO;
            params.setFocusMode(focusMode);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Once this sets mFlashEnabled to null, later calls on the same device take the same branch
     * again, so the value stays null.
     */
    protected void configureFlash(Parameters params) {
        List<String> flashModes = params.getSupportedFlashModes();
        Log.v(LOG_TAG, "Supported flash modes: " + flashModes);

        // Not all devices support flash
        if (isSupported(Parameters.FLASH_MODE_ON, flashModes)) {
            Log.d(LOG_TAG, "Flash enabled: " + mFlashEnabled);
            mFlashButton.setVisibility(View.VISIBLE);
            if (mFlashEnabled) {
                params.setFlashMode(Parameters.FLASH_MODE_ON);
            } else {
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
            }
        } else {
            // No flash found
            Log.d(LOG_TAG, "Device has no flash");
            mFlashEnabled = null;
        }
    }

    /**
     * The first argument divided by the second is compared with the display's width/height. For
     * arguments 1080 and 1440 the ratio is 0.75; on a 1080x1920 display screenRatio is 0.5625, so
     * width becomes 1080 and height 1080 / 0.75 = 1440. The view's existing LayoutParams object is
     * changed in place and returned.
     */
    protected ViewGroup.LayoutParams buildLayoutParams(int mPreviewHeight, int mPreviewWidth) {
        Display display = getWindowManager().getDefaultDisplay();
        // Fill the available width, adjust the height to the aspect ratio.
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        final double cameraPreviewRatio = (float) mPreviewHeight / (float) mPreviewWidth;
        final double screenRatio = (float) display.getWidth() / (float) display.getHeight();
        if(cameraPreviewRatio > screenRatio) {
            params.width = display.getWidth();
            params.height = (int) (params.width / cameraPreviewRatio);
        } else {
            params.height = display.getHeight();
            params.width = (int) (params.height * cameraPreviewRatio);
        }
        return params;
    }

    /**
     * The first entry of the preference table that the device supports wins, whatever the order of
     * the device's list. Otherwise it picks the largest size under MAX_IMAGE_SIZE, then the
     * largest overall. It returns null only for a null or empty list.
     */
    protected Size getBestPictureSize(List<Size> supportedPictures) {
        if (supportedPictures == null)
            return null;

        // Preferred sizes, all roughly 4:3
        int[][] preferences = {{2592, 1944}, {2592, 1936}, {2560, 1920}, {2048, 1536}, {1600, 1200}};
        Size pictureSize = null;

        Log.v(LOG_TAG, "Determining best picture size from: " + sizesInfo(supportedPictures));
        // The outer loop stops as soon as a preference matches, and the inner break ends the scan
        // of the device's list.
        for (int i = 0; i < preferences.length && pictureSize == null; i++) {
            for (Size current : supportedPictures) {
                if (current.width == preferences[i][0] && current.height == preferences[i][1]) {
                    Log.v(LOG_TAG, "Found preferred size: " + sizeInfo(current));
                    pictureSize = current;
                    break;
                }
            }
        }

        if (pictureSize == null) {
            pictureSize = getBiggestPictureSize(supportedPictures, true);
            Log.v(LOG_TAG, "None of our preferred image sizes were available, using largest under limit: " + sizeInfo(pictureSize));
        }

        if(pictureSize == null) {
            pictureSize = getBiggestPictureSize(supportedPictures, false);
            Log.v(LOG_TAG, "None of our preferred image sizes were available, using largest (bigger than max): " + sizeInfo(pictureSize));
        }

        return pictureSize;
    }

    /**
     * A size becomes a candidate only if its area is strictly larger than the current best, so
     * ties keep the earlier entry. With underMax, a candidate of MAX_IMAGE_SIZE or more is
     * skipped: 4000x3000 = 12,000,000 is passed over while 2560x1920 = 4,915,200 is kept. It
     * returns null when nothing qualifies, which triggers the caller's unrestricted retry.
     */
    protected Size getBiggestPictureSize(List<Size> supportedPictures, boolean underMax) {
        Size picturePreviewSize = null;
        if (supportedPictures != null) {
            for (Size sp : supportedPictures) {
            	int area = sp.height * sp.width;
                if (!(picturePreviewSize == null ||
                        (picturePreviewSize.height * picturePreviewSize.width) < area))
                    continue;

                if (!underMax || area < MAX_IMAGE_SIZE)
                    picturePreviewSize = sp;
            }
        }
        return picturePreviewSize;
    }

    /**
     * Gives "(null)" for a missing size so the log lines after a failed lookup still print.
     */
    protected String sizeInfo(Size size) {
        return size != null ? size.width + "x" + size.height : "(null)";
    }

    /**
     * Each entry adds " WxH (ratio)", for example " 1600x1200 (1.3333333333333333)", and a null
     * list gives an empty string.
     */
    protected String sizesInfo(List<Size> sizes) {
        String info = "";
        if (sizes != null)
            for (Size sp : sizes) {
                info += " " + sizeInfo(sp);
                info += " (" + ((double)sp.width/(double)sp.height) + ")";
            }
        return info;
    }

    /**
     * Reads both remote config values on every call. Continuous-picture focus is chosen only when
     * the camera supports it and either the global flag is on or Build.MODEL exactly equals one
     * comma-separated entry, with any spaces around the commas kept as part of the entry.
     */
    protected boolean shouldContinuousFocus(Parameters params) {

        boolean shouldUseAll = FirebaseRemoteConfig.getInstance().getBoolean("use_continuous_focus");
        String continuousFocusExceptionModels = FirebaseRemoteConfig.getInstance().getString("continuous_focus_exception_models");
        Log.d(LOG_TAG, "Exception models: " + continuousFocusExceptionModels);
        List<String> models = (continuousFocusExceptionModels != null) ? Arrays.asList(continuousFocusExceptionModels.split(","))
                : new ArrayList<>();
        final boolean continuousFocusSupported = canContinuousFocus(params);
        return (shouldUseAll && continuousFocusSupported) // Enabled for all devices that support it
                || (models.contains(Build.MODEL) && continuousFocusSupported); // Check if device is listed AND supports it
    }

    /**
     * Also decides in onSurfaceClick whether to run an autofocus pass before taking the picture.
     */
    protected boolean canAutoFocus(Parameters params) {
        List<String> supported = params.getSupportedFocusModes();

        Log.v(LOG_TAG, "Supported focus modes: " + supported);

        return isSupported(Parameters.FOCUS_MODE_AUTO, supported);
    }

    protected boolean canContinuousFocus(Parameters params) {
        List<String> supported = params.getSupportedFocusModes();
        return isSupported(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, supported);
    }

    /**
     * Does nothing while the camera is closed, and turns the checked exception from
     * setPreviewDisplay into a RuntimeException.
     */
    protected void setPreviewDisplay(SurfaceHolder holder) {
        try {
            if (mCamera != null)
                mCamera.setPreviewDisplay(holder);
        } catch (Throwable t) {
            throw new RuntimeException("setPreviewDisplay failed", t);
        }
    }

    /*
     * Surface callbacks
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(LOG_TAG, "surfaceCreated()");
        // The camera is opened only if permission is already granted; otherwise the request
        // starts, mCamera stays null, and onRequestPermissionsResult replays these callbacks
        // later.
        try {
            // Check for permissions
            if(checkAndRequestPermissions()) {
                mCamera = Camera.open(); // attempt to get a Camera instance
            }
        }
        catch (Exception e){
            // When Camera.open throws, the alert's button closes the activity, since the screen
            // cannot work without a camera.
            e.printStackTrace();
            SimpleAlert.showAlert(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.message_camera_error),
                    false, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
        }
        // Runs even when the camera is still null, which setPreviewDisplay allows for.
        setPreviewDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview only if it started, then releases the camera and clears the field so
        // later taps and callbacks skip it.
        if (mCamera != null) {
            if (mInPreview) {
                mCamera.stopPreview();
                mInPreview = false;
            }
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide animation used to open the preview screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /*
     * Image capture methods
     */
    public void onSurfaceClick(View view) {
        // TAKING is set before autofocus starts, so taps during focusing or capture are ignored.
        // With auto focus available the picture is taken in the focus callback whatever the
        // success flag says; otherwise it is taken at once.
        if (mCamera != null && mCurrentState == CaptureState.CAPTURE) {
            Log.d(LOG_TAG, "onSurfaceClick - Flash enabled: " + mFlashEnabled);

            mCurrentState = CaptureState.TAKING;
            Parameters params = mCamera.getParameters();
            if (canAutoFocus(params)) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (mCamera != null) { // Check again, just in case it's released in another thread
                            try {
                                mCamera.takePicture(null, null, jpegCallback);
                            }
                            catch (Exception e){
                                Log.i(mConfig.getTag(), "Camera.takePicture() failed.", e);
                            }
                            mProgressBar.setVisibility(View.VISIBLE);
                            mCameraNotice.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                mCamera.takePicture(null, null, jpegCallback);
                mProgressBar.setVisibility(View.VISIBLE);
                mCameraNotice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the current mode on so the result comes back under the matching request code.
     */
    public void onImportButtonClick(View view) {
        boolean isPhotoGraphMode = getPhotographMode();
        importImageFromLibrary(isPhotoGraphMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Only successful results for the two import request codes are handled here; everything else
      // goes to the superclass.
      if (requestCode == REQUEST_LIBRARY_IMPORT_DOCUMENT && resultCode == RESULT_OK) {
          handleImportLibraryImageResult(intent, false);
      } else if (requestCode == REQUEST_LIBRARY_IMPORT_PHOTOGRAPH && resultCode == RESULT_OK) {
          handleImportLibraryImageResult(intent, true);
      } else {
        super.onActivityResult(requestCode, resultCode, intent);
      }
    }

    /**
     * Asks for content of type image/jpeg through a chooser titled "Select Image"; the request
     * code carries the mode.
     */
    protected void importImageFromLibrary(boolean photoGraphMode) {
        // Start the Intent
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_IMPORT);

        startActivityForResult(Intent.createChooser(intent, "Select Image"),
                photoGraphMode ? REQUEST_LIBRARY_IMPORT_PHOTOGRAPH : REQUEST_LIBRARY_IMPORT_DOCUMENT);
    }

    /**
     * An import failure shows an alert but leaves the activity open, unlike a capture failure,
     * which closes it. For a document with 3 pages, the imported page is numbered 4.
     */
    protected void handleImportLibraryImageResult(Intent data, boolean photoGraphMode) {
        Uri uri = data.getData();

        ImageSetFactory factory = new ImageSetFactory(this);
        ImageSet imageSet;
        try {
            imageSet = factory.fromUri(uri);

            DocumentPage incompletePage = mDocumentPage.get();
            incompletePage.setImageSet(imageSet);

            // increment the current page number - we need to do this because we haven't loaded this into our document that's managing it
            incompletePage.setPageNumber(mDocument.getPages().size() + 1);

            // and then finally hand it off to the document as the incomplete doc to render
            mDocument.setIncompletePage(incompletePage);

            Intent previewIntent = new Intent(this, ImagePreviewActivity.class);
            previewIntent.putExtra(ARG_PHOTOGRAPH_MODE, photoGraphMode);
            previewIntent = prepareIntent(previewIntent);

            startActivity(previewIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        } catch (Throwable t) {
            Log.e(LOG_TAG, "Exception turning library image into imageset", t);
            t.printStackTrace();
            SimpleAlert.showAlert(this, "Sorry!",
                    "We are not able to import your selection.");
        }
    }

    /**
     * Changes the given intent in place and returns it; extras missing from the incoming intent
     * are copied as null, and the booleans as false.
     */
    protected Intent prepareIntent(Intent intent) {
        intent.putExtra(ARG_BATCH, (Parcelable) this.getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, this.getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, this.isStartedFromDocProps());
        intent.putExtra(ARG_FORM_CODE, this.getIntent().getStringExtra(ARG_FORM_CODE));
        intent.putExtra(ARG_ADD_DOC_TYPE, this.getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
        return intent;
    }

    //==============================================================================================
    // Permissions section
    //==============================================================================================

    private boolean checkAndRequestPermissions() {
        // Returns true only when CAMERA is already granted; otherwise it starts the request and
        // returns false, and the answer arrives in onRequestPermissionsResult under
        // REQUEST_CAMERA_PERMISSION.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Add permissions you may need below
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // End Add permissions you may need section

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CAMERA_PERMISSION);
            return false;
        }

        return true;
    }

    /**
     * Camera access counts as granted only if every entry in grantResults is PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case REQUEST_CAMERA_PERMISSION:
                boolean hasPermissions = true;
                for(int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        hasPermissions = false;
                        break;
                    }
                }
                if(hasPermissions){
                    // Permission granted, set up the surface and open the camera
                    initSurface();
                    // The surface already exists, so these callbacks are called directly here; the
                    // first surfaceCreated ran before permission was granted and left the camera
                    // closed.
                    surfaceCreated(mSurfaceView.getHolder());
                    surfaceChanged(mSurfaceView.getHolder(), 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                } else {
                    // A rationale is shown only when the platform reports the user may still be
                    // asked; OK asks again and Cancel closes the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage("This permission is required to scan documents or take photos.")
                                .setTitle("Important permission required");
                        builder.setPositiveButton("OK", (dialogInterface, i) -> ActivityCompat.requestPermissions(ImageCaptureActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION));
                        builder.setNegativeButton("Cancel", (dialogInterface, i) -> finish());
                        builder.show();
                    } else {
                        //Never ask again and handle your app without required permission.
                        finish();
                    }
                }
                break;
        }
    }
}

/*
 * Runs the camera preview and a loop that feeds its frames to a vision detector. start opens the
 * first camera with the requested facing, picks the supported preview size and fps range nearest
 * to those requested, and registers two callback buffers. The preview callback parks the newest
 * frame in mPendingFrame under mLock and hands any unclaimed older buffer back to the camera. A
 * thread started by start waits on mLock, takes that frame, passes it to the detector as an NV21
 * Frame and then returns the buffer. stop interrupts the thread, releases the camera and wakes any
 * waiter, after which start may be called again.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows the camera preview on a surface and hands each preview frame to a vision detector, on a
 * background thread. Built with {@link Builder}; the detector is not released with the source,
 * so it can be used again.
 */
public class CameraSource {
    private static final String LOG_TAG = CameraSource.class.getName();

    /**
     * Passes on the camera's autofocus result without the Camera argument.
     */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    public static class Builder {
        /**
         * Every call to build returns this same instance, so one builder yields one source.
         */
        private final CameraSource mSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            mSource.mDetector = detector;
        }

        /** One of Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }

    private Detector<?> mDetector;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * These are targets only: openCamera chooses the nearest size and fps range that the camera
     * supports.
     */
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30.0f;

    /**
     * Guards mCamera, mPendingFrame and mProcessingThread, and is the monitor that the frame
     * thread waits on and that the preview callback and stop notify.
     */
    private final Object mLock = new Object();
    private Camera mCamera;
    /**
     * Null until start has opened a camera, then the size the camera reports; stop leaves the last
     * value in place.
     */
    private Size mPreviewSize;
    private Thread mProcessingThread;
    /** The newest frame not yet given to the detector; older ones are dropped. */
    private byte[] mPendingFrame;
    /**
     * Rises by one for each frame given to the detector and carries on across restarts; only
     * processFrames changes it.
     */
    private int mFrameId;

    private CameraSource() {
    }

    /** Opens the camera and starts the preview on the holder's surface and the detection. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (mLock) {
            // A second start while a camera is open does nothing, so each open camera has only one
            // frame thread.
            if (mCamera != null) {
                return this;
            }
            // If openCamera throws, mCamera stays null and no thread is started.
            mCamera = openCamera();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mProcessingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    processFrames();
                }
            }, "Barcode frames");
            mProcessingThread.start();
        }
        return this;
    }

    /** Stops the preview and the detection and frees the camera. */
    public void stop() {
        synchronized (mLock) {
            if (mProcessingThread != null) {
                // The interrupt ends the wait in processFrames, and the notifyAll below wakes it
                // as well; mCamera set to null then makes it return.
                mProcessingThread.interrupt();
                mProcessingThread = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            }
            // Drops any frame that was never taken, since its buffer belonged to the released
            // camera.
            mPendingFrame = null;
            mLock.notifyAll();
        }
    }

    public void release() {
        stop();
    }

    /**
     * Null until the first start.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /** One of the Camera.Parameters.FOCUS_MODE_* values; false when the camera lacks it. */
    public boolean setFocusMode(String mode) {
        synchronized (mLock) {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> supported = parameters.getSupportedFocusModes();
            // When the mode list is null or lacks the mode, the parameters are left untouched.
            if (supported == null || !supported.contains(mode)) {
                return false;
            }
            parameters.setFocusMode(mode);
            mCamera.setParameters(parameters);
            return true;
        }
    }

    /** One of the Camera.Parameters.FLASH_MODE_* values; false when the camera lacks it. */
    public boolean setFlashMode(String mode) {
        synchronized (mLock) {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported == null || !supported.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        }
    }

    /**
     * Does nothing while no camera is open; the callback may be null, and the camera reports the
     * result later through its own callback.
     */
    public void autoFocus(final AutoFocusCallback callback) {
        synchronized (mLock) {
            if (mCamera != null) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (callback != null) {
                            callback.onAutoFocus(success);
                        }
                    }
                });
            }
        }
    }

    private Camera openCamera() throws IOException {
        // Takes the first camera whose facing matches; -1 means none was found.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + mFacing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        // The supported size closest to the requested one
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Score is the width gap plus the height gap. For the requested 1024x768, 1280x720
            // scores 256+48=304 and 800x600 scores 224+168=392, so 1280x720 wins; on a tie the
            // earlier size stays because the test is strict.
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // The supported fps range (in thousandths) closest to the requested rate
        int wanted = (int) (mRequestedFps * 1000);
        int[] bestRange = null;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                // At 30 fps, wanted is 30000: the range [30000, 30000] scores 0 and beats [15000,
                // 30000], which scores 15000.
                if (bestRange == null || Math.abs(wanted - range[0]) + Math.abs(wanted - range[1])
                        < Math.abs(wanted - bestRange[0]) + Math.abs(wanted - bestRange[1])) {
                    bestRange = range;
                }
            }
        }
        if (bestRange != null) {
            parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
        }
        // NV21 is required because processFrames labels every frame as NV21.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // Reads the size back from the camera so that mPreviewSize and the buffer length match
        // what it reports.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        mPreviewSize = new Size(previewSize.width, previewSize.height);
        // NV21 uses 12 bits per pixel, so 1024x768 gives 786432*12/8+1 = 1179649 bytes.
        int bufferSize = previewSize.width * previewSize.height
            * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        // With two buffers, the camera can fill one while the other waits in mPendingFrame or is
        // with the detector.
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                synchronized (mLock) {
                    // An unclaimed older frame goes back to the camera, so only the newest one
                    // waits and frames are dropped rather than queued.
                    if (mPendingFrame != null) {
                        camera.addCallbackBuffer(mPendingFrame);
                    }
                    mPendingFrame = data;
                    mLock.notifyAll();
                }
            }
        });
        return camera;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }

    private void processFrames() {
        while (!Thread.currentThread().isInterrupted()) {
            byte[] data;
            Camera camera;
            synchronized (mLock) {
                // Waits until a frame arrives, the camera is closed or the thread is interrupted.
                while (mPendingFrame == null && mCamera != null && !Thread.currentThread().isInterrupted()) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Covers both stop and an interrupt that came with no frame pending.
                if (mCamera == null || mPendingFrame == null) {
                    return;
                }
                data = mPendingFrame;
                mPendingFrame = null;
                // Keeps the camera that filled this buffer for the check in finally.
                camera = mCamera;
            }
            try {
                // Runs outside the lock, so the callback and stop are not held up while the
                // detector works.
                Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.NV21)
                    .setId(mFrameId++)
                    .setTimestampMillis(System.currentTimeMillis())
                    .build();
                mDetector.receiveFrame(frame);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Frame detection failed", e);
            } finally {
                synchronized (mLock) {
                    // Only the camera that filled the buffer gets it back; after stop, or a
                    // restart with a new camera, the buffer is dropped.
                    if (mCamera == camera) {
                        camera.addCallbackBuffer(data);
                    }
                }
            }
        }
    }
}

/*
 * A FrameLayout that hosts a camera preview surface with a white reticle centered over it. After
 * construction, init must be called to create the SurfaceView and the reticle and to register this
 * view for surface callbacks. Those callbacks record the latest SurfaceHolder, which
 * getSurfaceHolder returns. The view measures itself to a fixed height of 150 dp. setSize supplies
 * the full preview dimensions, which onLayout uses to lay the surface out taller than the view and
 * offset it so that its vertical middle shows. Private helpers choose preview and picture sizes, a
 * zoom index and the device's natural orientation from camera data.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordevio.app.R;

import java.util.List;

/**
 * A basic Camera preview class.
 */
public class Preview extends FrameLayout implements SurfaceHolder.Callback {

    private static final String LOG_TAG = Preview.class.getCanonicalName();
    private Context mContext;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    List<Size> mSupportedPreviewSizes;
    /**
     * The full preview size from setSize. Both stay zero until setSize is called, which lays the
     * surface out with no width.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Set in init and used to convert 150 dp to pixels. Before init it is 0, so measurement gives
     * a height of 0.
     */
    float mDensity;

    public Preview(Context context) {
        super(context);
        mContext = context;
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Preview(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void init() {
        Log.d(LOG_TAG, "init()");

        mDensity = getResources().getDisplayMetrics().density;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mSurfaceView = new SurfaceView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mSurfaceView, params);

        ImageView reticle = new ImageView(mContext);
        // An opaque white filter tints the reticle drawable white, whatever its own colors are.
        reticle.setColorFilter(Color.argb(255, 255, 255, 255));
        Drawable drawable = this.getResources().getDrawable(R.drawable.ic_reticle);
        reticle.setImageDrawable(drawable);
        FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.gravity = Gravity.CENTER;
        reticle.setLayoutParams(rp);
        addView(reticle);

        // The holder is taken here, not only in surfaceCreated, so stopPreviewAndFreeCamera can
        // remove the callback even if the surface never got created.
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Legacy surface type used for camera previews
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Must be called before layout, since onLayout reads both values to place the surface.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        // The height ignores heightMeasureSpec and is always 150 dp. For example, at density 2.0
        // it is 300 px, while the width follows the parent's spec.
        int desiredHeight = Math.round(150 * mDensity);
        desiredWidth = measureDimension(desiredWidth, widthMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Resolves a size against the spec in the usual way and logs when the result is smaller than
     * desired. Example: AT_MOST 400 with a desired 500 gives 400 and logs an error.
     */
    private int measureDimension(int desiredSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size
            result = Math.min(desiredSize, specSize);
        } else {
            // The parent has not imposed any constraint on the child
            result = desiredSize;
        }

        if (result < desiredSize) {
            Log.e(LOG_TAG, "The view is too small, the content might get cut");
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(LOG_TAG, "onLayout: " + changed + ", " + l + ", " + t + ", " + r + ", " + b);
        super.onLayout(changed, l, t, r, b);
        // Lay the hosted SurfaceView out at the full preview size, centered
        // vertically, so it is clipped to this view rather than stretched
        int heightOffset = (mHeight - Math.round(150 * mDensity)) / 2;
        Log.d(LOG_TAG, "Height offset: " + heightOffset);
        if (mSurfaceView != null) {
            Log.d(LOG_TAG, "Setting surface to: " + mWidth + ", " + mHeight);
            // Example: mHeight 1000 with a 300 px view gives an offset of 350. The surface then
            // spans -350 to 650, so its middle 300 px fall inside this view. The null check covers
            // layouts that happen before init.
            mSurfaceView.layout(0, -heightOffset, mWidth, mHeight - heightOffset);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(LOG_TAG, "surfaceCreated()");
        // Keeps the latest holder, so getSurfaceHolder reflects the current surface.
        mHolder = holder;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(LOG_TAG, "surfaceChanged()");
        mHolder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(LOG_TAG, "surfaceDestroyed()");
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    public void stopPreviewAndFreeCamera() {
        Log.d(LOG_TAG, "stopPreviewAndFreeCamera()");
        // mHolder is non-null only after init, so before init nothing is removed. Otherwise the
        // method calls surfaceDestroyed itself, which only logs, then detaches this callback and
        // removes both the surface and the reticle.
        if (mHolder != null) {
            surfaceDestroyed(mHolder);
            mHolder.removeCallback(this);
            this.removeAllViews();
        } else {
            Log.d(LOG_TAG, "holder is null");
        }
    }

    /**
     * Picks the largest supported size that fits within width × height, skipping ratios strictly
     * between 1.2 and 1.3, such as 1.25. If nothing fits, it falls back to the smallest supported
     * size of any ratio. Example: a 1280×720 limit with 1920×1080, 1280×720 and 800×600 picks
     * 1280×720. At 1.333, 800×600 is not skipped, but it is smaller.
     */
    private Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Size bestSize = null;
        List<Size> sizes = parameters.getSupportedPreviewSizes();

        for (Size currentSize : sizes) {
            float ratio = (float) currentSize.width / currentSize.height;
            boolean ratioCheck = true;
            if (ratio > 1.2 && ratio < 1.3) {
                Log.d(LOG_TAG, "Skipping preview size: " + currentSize.width + ", " + currentSize.height);
                ratioCheck = false;
            }
            if (currentSize.width <= width && currentSize.height <= height && ratioCheck) {
                if (bestSize == null) {
                    bestSize = currentSize;
                } else {
                    int bestArea = bestSize.width * bestSize.height;
                    int newArea = currentSize.width * currentSize.height;

                    if (newArea > bestArea) {
                        bestSize = currentSize;
                    }
                }
            }
        }

        if (bestSize == null) {
            for (Size currentSize : sizes) {
                if (bestSize == null) {
                    bestSize = currentSize;
                } else {
                    int bestArea = bestSize.width * bestSize.height;
                    int newArea = currentSize.width * currentSize.height;

                    if (newArea < bestArea) {
                        bestSize = currentSize;
                    }
                }
            }
        }

        Log.d(LOG_TAG, "Selected preview size: " + bestSize.width + ", " + bestSize.height);
        return bestSize;
    }

    /**
     * Starts from the first supported size of at least width × height. It switches to a smaller
     * qualifying size only when that size's ratio is within tolerance of displayAspect, so the
     * first qualifying size is kept whatever its ratio. Example: with displayAspect 1.778 and
     * qualifying sizes 4000×3000 then 1920×1080, the second (1.778) replaces the first.
     */
    private Size getBestPictureSize(int width, int height, double displayAspect, Camera.Parameters parameters) {
        Size bestSize = null;
        List<Size> sizes = parameters.getSupportedPictureSizes();

        for (Size currentSize : sizes) {
            float ratio = (float) currentSize.width / currentSize.height;
            if (currentSize.width >= width && currentSize.height >= height) {
                if (bestSize == null) {
                    bestSize = currentSize;
                } else {
                    int bestArea = bestSize.width * bestSize.height;
                    int newArea = currentSize.width * currentSize.height;

                    if (newArea < bestArea && aspectWithinTolerance(ratio, displayAspect)) {
                        bestSize = currentSize;
                    }
                }
            }
        }

        Log.d(LOG_TAG, "Selected picutre size: " + bestSize.width + ", " + bestSize.height);
        return bestSize;
    }

    /**
     * Ratios match when they differ by less than 0.01. For example, 1.333 and 1.34 match, but
     * 1.333 and 1.35 do not.
     */
    private boolean aspectWithinTolerance(double ratioA, double ratioB) {
        float tolerance = 0.01f;
        double diff = Math.abs(ratioA - ratioB);
        return diff < tolerance;
    }

    /**
     * Returns an index into the zoom list, not a ratio. getZoomRatios gives ratios times 100, so
     * 200 means 2x. If no ratio reaches 200, index 0 is returned.
     */
    private int selectZoom(Camera.Parameters parameters) {
        int desiredZoom = 200;
        List<Integer> zoomRatios = parameters.getZoomRatios();
        int zoom = 0;
        for (int i = 0; i < zoomRatios.size(); i++) {
            if (zoomRatios.get(i) >= desiredZoom) {
                zoom = i;
                break;
            }
        }
        Log.d(LOG_TAG, "Selected zoom: " + zoom);
        return zoom;
    }

    /**
     * True when the device's natural orientation is landscape. That is the case when a display at
     * 0° or 180° reports landscape, or a display at 90° or 270° reports portrait. Example: a
     * display at ROTATION_90 that reports portrait gives true.
     */
    private boolean isDefaultLandscape(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;
        // @formatter:off
        boolean defaultLandscape = (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (orientation == Configuration.ORIENTATION_LANDSCAPE))
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (orientation == Configuration.ORIENTATION_PORTRAIT)));
        // @formatter:on
        return defaultLandscape;
    }

}

package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tordevio.sdk.util.IConfig;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

public class CropManager
{
    static {
        // Both libraries must be loaded before findCropCorners is called; the OpenCV runtime is
        // loaded first so that the autocrop library can bind to it when it loads.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("autocrop");
    }

    /**
     * Implemented in the native autocrop library. The corners array is filled by the native side;
     * callers should read it only when the call returns true.
     */
    public native boolean findCropCorners(int width, int height, Bitmap bitmap, int corners[]);

    // An internal class that keeps track of the draggable corner
    // upon a change of touch event
    protected class CropAction
    {
        /**
         * Corner of the absolute-pixel copy of the bounds that was picked when the drag began; it
         * is kept for reference and never written back to the fractional bounds.
         */
        public CropBounds.CropPoint point;

        /**
         * At most one of these flags is set for a given drag, because determineCropAction picks a
         * single closest corner.
         */
        public boolean draggingTopLeft = false;
        public boolean draggingTopRight = false;
        public boolean draggingBottomLeft = false;
        public boolean draggingBottomRight = false;

        // Initialize some fractional delta values for reference
        public float x = 0.0F;
        /**
         * These hold the last move as a fraction of the image size, not as pixels.
         */
        public float y = 0.0F;

        public CropAction() {}
    }

    // Crop Manager need to know the size of the bounding box
    // of the image being cropped
    protected Rect mImageRect;
    /**
     * Event time of the previous touch. A gap over 150 ms between events ends the current drag.
     */
    protected long lastEvent = 0L;

    protected CropBounds mCropBounds;
    protected CropAction mCropAction;

    /**
     * A value of -1 means no previous touch point, so the next event produces a zero delta.
     */
    protected int lastX = -1;
    protected int lastY = -1;

    @Inject
    protected IConfig mConfig;

    /**
     * Creates a crop manager for the given image area
     *
     * @param imageRect the on-screen bounds of the image being cropped
     */
    public CropManager(Rect imageRect)
    {
        mImageRect = imageRect;
    }

    /**
     * Accessor to the CropBounds
     */
    public CropBounds getCropBounds()
    {
        // Generate default bounds if we haven't done so
        if (mCropBounds == null) {
            // The default bounds are fractional and inset 2% from each edge. On a 1000x800 image
            // the top-left corner sits at (20, 16) pixels.
            mCropBounds = new CropBounds();
            mCropBounds.fractional = true;

            mCropBounds.topLeft = new CropBounds.CropPoint(0.02F, 0.02F);
            mCropBounds.topRight = new CropBounds.CropPoint(0.98F, 0.02F);
            mCropBounds.bottomLeft = new CropBounds.CropPoint(0.02F, 0.98F);
            mCropBounds.bottomRight = new CropBounds.CropPoint(0.98F, 0.98F);
        }

        return mCropBounds;
    }

    /**
     * Custom setter if we somehow manipulate the cropbounds
     *
     * @param cropBounds
     */
    public void setCropBounds(CropBounds cropBounds)
    {
        // onTouch reads mCropBounds directly and not through getCropBounds, so either this setter
        // or getCropBounds must run before touches arrive.
        mCropBounds = cropBounds;
    }

    public CropBounds onTouch(MotionEvent motionEvent)
    {
        // Touch coordinates are truncated to whole pixels; sub-pixel movement is dropped.
        int absX = (int) motionEvent.getX();
        int absY = (int) motionEvent.getY();

        int deltaX = 0;
        int deltaY = 0;

        // Figure out deltas in pixels between touch events
        if ((lastX >= 0) && (lastY >= 0)) {
            deltaX = absX - lastX;
            deltaY = absY - lastY;
        }

        // An ACTION_UP event, or a pause of more than 150 ms, resets the drag. A new touch after
        // the pause therefore moves nothing, and only the event after it starts a fresh corner
        // selection.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
            (motionEvent.getEventTime() - this.lastEvent > 150L))
        {
            lastX = -1;
            lastY = -1;

            mCropAction = null;
        } else {
            lastX = absX;
            lastY = absY;

            // The first event of a drag has zero deltas, so it only picks the corner; movement
            // begins on the next event.
            updateBounds(mCropBounds, absX, absY, deltaX, deltaY);
        }

        // Recorded on every event, resets included, so the 150 ms gap is always measured from the
        // previous event.
        lastEvent = motionEvent.getEventTime();

        return mCropBounds;
    }

    /**
     * Moves the selected corner by the fractional delta, then normalizes the bounds. This assumes
     * cropBounds is in fractional form.
     */
    protected void updateBounds(CropBounds cropBounds, int touchX, int touchY, int deltaX, int deltaY)
    {
        // Figure out what point of the cropbounds we are manipulating
        // and keep track of the delta
        CropAction cropAction = determineCropAction(cropBounds, touchX, touchY, deltaX, deltaY);

        if (cropAction.draggingTopLeft) {
            cropBounds.topLeft.y += cropAction.y;
            cropBounds.topLeft.x += cropAction.x;
        }

        if (cropAction.draggingTopRight) {
            cropBounds.topRight.y += cropAction.y;
            cropBounds.topRight.x += cropAction.x;
        }

        if (cropAction.draggingBottomLeft) {
            cropBounds.bottomLeft.y += cropAction.y;
            cropBounds.bottomLeft.x += cropAction.x;
        }

        if (cropAction.draggingBottomRight) {
            cropBounds.bottomRight.y += cropAction.y;
            cropBounds.bottomRight.x += cropAction.x;
        }

        // Normalize the corners after the move
        cropBounds.normalize();
    }

    /**
     * The closest corner is chosen only once per drag, while mCropAction is null; later events
     * reuse it and only refresh the delta. This keeps the same corner held even when the finger
     * passes closer to another one.
     */
    protected CropAction determineCropAction(CropBounds cropBounds, int touchX, int touchY, int deltaX, int deltaY)
    {
        // This should be in terms of absolute device pixels
        CropBounds cropBoundsAbs = cropBounds.convertFromFractionalToAbsolute(mImageRect.width(), mImageRect.height());

        // Offset of the image within the view
        int port_x_offset = mImageRect.left;
        int port_y_offset = mImageRect.top;

        // In order to figure out which corner is the closest
        // to the the touch event
        // We will need to take a L2-norm

        touchX = (touchX - port_x_offset);
        // Converts the touch from view coordinates into coordinates relative to the image, to
        // match cropBoundsAbs.
        touchY = (touchY - port_y_offset);

        if (mCropAction == null) {
            mCropAction = new CropAction();

            // Going clockwise from top left
            CropBounds.CropPoint cropPoints[] = new CropBounds.CropPoint[4];
            // The order here must match the switch cases below.
            cropPoints[0] = cropBoundsAbs.topLeft;
            cropPoints[1] = cropBoundsAbs.topRight;
            cropPoints[2] = cropBoundsAbs.bottomRight;
            cropPoints[3] = cropBoundsAbs.bottomLeft;

            // Figure out the closest
            // Subtracts x value of cropbounds from touchX, and subtracts y value of cropbounds from touchY
            java.util.List<Double> squaredDistances = new ArrayList<Double>(cropPoints.length);

            for (int i = 0; i < cropPoints.length; i++) {
                // Squared distances are compared; skipping the square root does not change which
                // corner is closest.
                squaredDistances.add(Math.pow((touchX - cropPoints[i].x), 2) + Math.pow((touchY -cropPoints[i].y), 2));
            }

            // Get the closest point to the finger        
            int index = squaredDistances.indexOf(Collections.min(squaredDistances));

            switch (index) {
                case 0:
                    mCropAction.draggingTopLeft = true;
                    break;
                case 1:
                    mCropAction.draggingTopRight = true;
                    break;
                case 2:
                    mCropAction.draggingBottomRight = true;
                    break;
                case 3:
                    mCropAction.draggingBottomLeft = true;
                    break;
            }

            mCropAction.point = cropPoints[index];
        }

        // figure out the fractional delta based on the port dimension
        mCropAction.x = ((1.0F * deltaX) / mImageRect.width());
        mCropAction.y = ((1.0F * deltaY) / mImageRect.height());

        return mCropAction;
    }
}

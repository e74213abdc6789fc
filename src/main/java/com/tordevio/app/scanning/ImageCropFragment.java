/*
 * Shows the image of the current document's incomplete page and finds its crop corners, then lets
 * the user drag the bounds to adjust them. onCreateView starts PreviewSetupTask, which shows a
 * progress dialog and loads the bitmap on a worker thread. Back on the main thread it builds a
 * CropManager sized to the displayed image rect and starts CropBoundsTask. That task runs
 * CropDetector on a downscaled copy, with a time limit. It then applies any bounds found, installs
 * the touch listener, dismisses the shared dialog and shows the instruction toast.
 * setRetainInstance keeps the fields across activity recreation, so an earlier CropManager's
 * bounds can carry over to a rebuilt one.
 */
package com.tordevio.app.scanning;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.CropImageView;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.TimedToast;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropFragment extends InjectingFragment {
    private static final String LOG_TAG = ImageCropFragment.class.getName();

    /**
     * Target width in pixels for the copy that corner detection runs on. The height is scaled by
     * the same factor, so the aspect ratio is kept.
     */
    protected static final int AUTOCROP_WIDTH = 640;
    /**
     * Milliseconds CropBoundsTask waits for CropDetector before it gives up and keeps the
     * manager's current bounds.
     */
    protected static final int AUTOCROP_TIMEOUT = 5000;

    /**
     * Set only in onCreate, and only when the document has an incomplete page; otherwise it stays
     * null. The failure branch of PreviewSetupTask checks for that null when it logs.
     */
    protected ImageSet mImageSet;
    /**
     * Null until PreviewSetupTask.onPostExecute has a bitmap. getCropBounds and touchListener both
     * dereference it, so they work only after that point.
     */
    protected CropManager mCropManager;
    protected CropImageView mPreviewImage;
    protected ColoredProgressDialog mProgressDialog;
    /**
     * Created in onCreate and shown only when cropping finishes. It is cancelled and nulled on the
     * first touch or on destroy, and the null checks keep it from being shown again after that.
     */
    protected Toast mInstructionToast = null;

    @Inject protected IConfig mConfig;
    @Inject @Named("current") protected Document mDocument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mCropManager when the activity is recreated, which is what
        // the else branch in PreviewSetupTask.onPostExecute relies on.
        setRetainInstance(true);
        if (mDocument != null && mDocument.getIncompletePage() != null) {
            // TODO make sure this is handled correctly for multi page
            mImageSet = mDocument.getIncompletePage().getImageSet();
        }

        mInstructionToast = Toast.makeText(getActivity(), R.string.message_crop_instructions, Toast.LENGTH_LONG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstructionToast != null) {
            TimedToast.cancel(mInstructionToast);
            mInstructionToast = null;
        }
        // The dialog belongs to the load/crop tasks. Cancelling it here keeps it from outliving
        // the fragment if those tasks have not dismissed it yet.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_image_crop, container, false);
        mPreviewImage = (CropImageView) layout.findViewById(R.id.image_preview);
        // A new load starts every time the view is created, including after a rotation, because
        // the retained fragment still gets a fresh view.
        new PreviewSetupTask().execute();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so its bitmap is recycled now rather than left for the garbage
        // collector.
        recycleBitmap();
    }

    /**
     * Installed only after CropBoundsTask finishes. Each event goes to CropManager, which returns
     * the updated bounds that the view then draws. Returning true consumes the event, so the view
     * keeps receiving the move events of a drag.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (mInstructionToast != null) {
                TimedToast.cancel(mInstructionToast);
                mInstructionToast = null;
            }
            mPreviewImage.setZoomed(false);
            mPreviewImage.setCropBounds(mCropManager.onTouch(event));
            return true;
        }
    };

    // TODO: Seems like a better way to do this that doesn't tie the previewImage
    // to the crop activity. Ideally, the crop activity would make a request, which
    // could potentially be for a border crop, and the request would return a full
    // size cropped image.
    public CropBounds getCropBounds() {
        // Works only after PreviewSetupTask has created mCropManager; before that the field is
        // null.
        return mCropManager.getCropBounds();
    }

    /**
     * In order to configure the crop points as well as provide a seamless transition between PageImageFragment and
     * ImageCropFragment (i.e. background movement), we need to set up the UI and calculate the crop points.
     * doInBackground loads the bitmap; onPostExecute then starts a CropBoundsTask to calculate the crop points. Once
     * both pieces complete (getting the bitmap and cropping), the UI is updated and displayed to the user.
     */
    protected class PreviewSetupTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            // This one dialog is shared with CropBoundsTask, which changes its message and later
            // dismisses it.
            mProgressDialog = ColoredProgressDialog.show(getActivity(),
                    getString(R.string.message_crop_processing),
                    getString(R.string.message_crop_loading), true, false);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Runs on a worker thread. Decoding the image happens here, so the main thread never
            // blocks on it.
            return ImageManager.getBitmap(getActivity(), mImageSet);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if(bitmap != null) {
                mPreviewImage.setImageBitmap(bitmap);
                // Read after setImageBitmap, because the rect depends on the bitmap the view now
                // shows.
                final Rect actualImageRect = mPreviewImage.getActualImageRect();

                if (mCropManager == null) {
                    mCropManager = new CropManager(actualImageRect);
                } else { // Rotate activity kills instance but keeps asynctask! Be careful!
                    // A manager that already exists comes from an earlier run on this retained
                    // fragment. Its bounds move to a manager built for the new image rect.
                    // CropBoundsTask may still replace them if detection succeeds.
                    CropBounds oldCropBounds = mCropManager.getCropBounds();
                    mCropManager = new CropManager(actualImageRect);
                    mCropManager.setCropBounds(oldCropBounds);
                }

                /* Background async task */
                CropBoundsTask cropBoundsTask = new CropBoundsTask(mCropManager);
                // The same bitmap instance that the view now displays is passed in for detection.
                cropBoundsTask.execute(bitmap);
            } else {
                // Failure path: log the preview path when there is one, report to analytics, then
                // show an alert whose button only dismisses it.
                if(mImageSet != null) {
                    Log.e(LOG_TAG, "Could not decode bitmap at: " + mImageSet.getPreviewPath());
                    Analytics.logException(new Exception("Could not decode bitmap at: " + mImageSet.getPreviewPath()));
                } else {
                    Analytics.logException(new Exception("Could not decode bitmap, ImageSet is null"));
                }
                SimpleAlert.showAlert(getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.message_camera_error),
                        false,
                        (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
            }
        }
    }


    /** Calculates the crop points in the background */
    protected class CropBoundsTask extends AsyncTask<Bitmap, Void, CropBounds> {
        /**
         * The task keeps the manager it was given. This shadows the fragment's field, so a later
         * replacement of the fragment's manager does not change which manager this run updates.
         */
        protected CropManager mCropManager;

        public CropBoundsTask(CropManager cropManager) {
            mCropManager = cropManager;
        }

        @Override
        public void onPreExecute() {
            // Assumes PreviewSetupTask.onPreExecute already created mProgressDialog; only its
            // message changes here.
            mProgressDialog.setMessage("Processing image...");
        }

        @Override
        public CropBounds doInBackground(Bitmap... bitmaps) {
            CropBounds cropBounds = null;
            try {
                CropDetector task = new CropDetector(bitmaps[0]);
                // Detection runs on its own thread so that get() can be bounded by
                // AUTOCROP_TIMEOUT. If CropDetector runs past 5000 ms, the TimeoutException is
                // caught here and null is returned.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future<CropBounds> cropBoundsFuture = executor.submit(task);
                cropBounds = cropBoundsFuture.get(AUTOCROP_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmaps[0] = null;
            }
            return cropBounds;
        }

        @Override
        public void onPostExecute(CropBounds cropBounds) {
            // Null means nothing was detected, the detection failed or it timed out. The manager
            // then keeps its current bounds: either those of a fresh CropManager or those carried
            // over in PreviewSetupTask.
            if (cropBounds != null) {
                mCropManager.setCropBounds(cropBounds);
            }

            Log.v(LOG_TAG, "Crop bounds: " +  mCropManager.getCropBounds());
            // The bounds are drawn before the touch listener is attached, so editing starts from
            // what the view already shows.
            mPreviewImage.setCropBounds(mCropManager.getCropBounds());
            mPreviewImage.setOnTouchListener(touchListener);
            mPreviewImage.setHelperText(true, "Drag to Move");
            try {
                // dismiss throws IllegalArgumentException when the dialog's window went away with
                // a recreated activity.
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Happens when screen is rotated and the activity goes away
                Log.w(LOG_TAG, "Progress dialog dismissed after activity changed", e);
            }
            // Null if a touch or onDestroy already cancelled the toast, so it is not shown twice.
            if (mInstructionToast != null) {
                mInstructionToast.show();
            }
        }

        /**
         * Downscales the bitmap, asks the manager for corners and maps them back to full-size
         * coordinates. It returns null when no corners are found.
         */
        protected class CropDetector implements Callable<CropBounds> {
            protected Bitmap bitmap;

            public CropDetector(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public CropBounds call() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // findCropCorners fills these eight values in scaled-image coordinates.
                int[] corners = new int[8];

                /* Scales the image for efficiency (and speed). */
                double scale = AUTOCROP_WIDTH / (double) width;
                int width_scaled = (int) (width * scale);
                int height_scaled = (int) (height * scale);
                Bitmap bitmap_scaled = Bitmap.createScaledBitmap(bitmap, width_scaled, height_scaled, false);

                // Drops only this object's reference to the full-size bitmap; the caller and the
                // view still hold theirs.
                bitmap = null; // Release the unscaled bitmap

                long start_time = System.currentTimeMillis();
                if (mCropManager.findCropCorners(width_scaled, height_scaled, bitmap_scaled, corners)) {
                    Log.v(LOG_TAG, "Crop boundaries detected");

                    /* Convert back */
                    for (int i = 0; i < corners.length; i++) {
                        // Divides to undo the scaling, and the int cast truncates. With a scale of
                        // 0.25, a scaled value of 101 becomes 404.
                        corners[i] = (int) (corners[i] / scale);
                    }
                    // Uses the original width and height, to match the converted corner values.
                    CropBounds cropBounds = CropBounds.fromIntArray(corners, width, height);
                    bitmap_scaled.recycle();
                    System.gc();
                    Log.v(LOG_TAG,"Crop bounds processed in "
                            + (System.currentTimeMillis() - start_time) + "msec");
                    return cropBounds;
                } else {
                    Log.v(LOG_TAG, "No crop boundaries detected; defaulting to 2% borders");
                    bitmap_scaled.recycle();
                    System.gc();
                    Log.v(LOG_TAG,"Crop bounds processed in "
                            + (System.currentTimeMillis() - start_time) + "msec");
                    // Null tells onPostExecute to leave the manager's current bounds in place.
                    return null;
                }
            }
        }
    }

    /**
     * Clears the view before recycling, so the view never draws a recycled bitmap. Any Throwable
     * is swallowed, for example when the view is null or its drawable is not a BitmapDrawable.
     */
    public void recycleBitmap() {
        // NOTE: This try/catch should be in setImageBitmap (Beware CropImageView)
        try {
            BitmapDrawable oldDrawable = (BitmapDrawable) mPreviewImage.getDrawable();
            mPreviewImage.setImageBitmap(null);
            if (oldDrawable != null) {
                Bitmap old = oldDrawable.getBitmap();
                if (old != null) {
                    old.recycle();
                }
            }
        } catch (Throwable t) {
            // No-op
        }
    }
}

/*
 * Shows one scanned page image in a zoomable view, decodes it off the main thread and can score
 * its quality. newInstance packs the image set and a scoring flag into the arguments, and onCreate
 * reads them back. Each onCreateView starts a PreviewSetupTask, which shows a progress dialog,
 * decodes the bitmap, puts it in the view and notifies the host. That task then either hands the
 * bitmap to an ImageScoreTask or sets the score to 1 and closes the dialog. The score task stores
 * its result on the image set and, for an authenticated session, may show a rescan warning. Both
 * tasks share mProgressDialog, mScoreTask and mImageSet with the fragment.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;
import com.tordevio.sdk.auth.DriveAxleAuthentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.TouchImageView;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.view.ColoredProgressDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import javax.inject.Inject;

public class PageImageFragment extends InjectingFragment {
    private static final String LOG_TAG = PageImageFragment.class.getName();
    public static final String ARG_IMAGE_SET = "ARG_IMAGE_SET";
    public static final String ARG_SCORE_IMAGE = "ARG_SCORE_IMAGE";

    protected ImageSet mImageSet;
    protected TouchImageView mImage;
    /**
     * Passed to ImageManager.getBitmap on each decode, including reloads after rotation.
     */
    final protected int ZOOM_FACTOR = 2;
    protected ColoredProgressDialog mProgressDialog;
    protected OnFragmentInteractionListener mListener;
    /**
     * Created at most once per fragment instance, because the load task only starts scoring while
     * this is null. A reload after rotation therefore keeps the earlier score. onDestroyView also
     * reads its status before freeing the bitmap.
     */
    protected ImageScoreTask mScoreTask;
    protected boolean mScoreImage = false;
    protected ViewGroup mImageContainer;

    /**
     * Defaults scoring to off, so after loading, the quality score is set to 1 and not computed.
     */
    public static PageImageFragment newInstance(final ImageSet imageSet) {
        return newInstance(imageSet, false);

    }

    public static PageImageFragment newInstance(final ImageSet imageSet,
                                                boolean scoreImage) {
        final PageImageFragment fragment = new PageImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_SET, imageSet);
        args.putBoolean(ARG_SCORE_IMAGE, scoreImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject protected IConfig mConfig;
    @Inject protected SessionManager mSessionManager;

    public PageImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity re-creation, so onCreate does not run again and the image
        // set and mScoreTask keep their values. onCreateView still runs for each new view and
        // reloads the image.
        setRetainInstance(true);

        // Without arguments mImageSet stays null, and onCreateView then throws.
        if (getArguments() != null) {
            mImageSet = getArguments().getParcelable(ARG_IMAGE_SET);
            mScoreImage = getArguments().getBoolean(ARG_SCORE_IMAGE);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing so it does not outlive the fragment.
        if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_page_image, container, false);
        mImage = (TouchImageView) rootView.findViewById(R.id.image);
        mImageContainer = (ViewGroup) rootView.findViewById(R.id.container_image);

        // A new load starts every time the view is built, because mImage is a fresh view with no
        // bitmap.
        if (mImageSet != null) {
            new PreviewSetupTask().execute();
        } else {
            throw new IllegalArgumentException(
                    "PageImageFragment requires a non-null ARG_IMAGE_SET argument");
        }

        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so its bitmap is freed at once rather than waiting for garbage
        // collection, unless the scoring task may still be reading it.
        if (mScoreTask == null || mScoreTask.getStatus() == AsyncTask.Status.FINISHED) {
            recycleBitmap();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener. A failed cast is rethrown with the
        // activity named in the message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void rotateImageCW() {
        // Adds 90 degrees and wraps at 360. For example, 270 becomes 360 % 360 = 0, and 90 becomes
        // 180.
        mImageSet.setRotation((mImageSet.getRotation() + 90) % 360);

        PreviewSetupTask task = new PreviewSetupTask();
        // Set before execute because onPreExecute reads this field to build the dialog.
        task.statusMessage = getString(R.string.status_message_rotating);

        // The old bitmap is cleared from the view and recycled before the reload decodes the image
        // at its new rotation.
        recycleBitmap();

        task.execute();
        mImage.invalidate();
    }

    public ImageSet getImageSet() {
        return mImageSet;
    }

    /**
     * Returns false when there is no authentication or no DriveAxle authentication. Returns true
     * only when the show-quality flag is present and true; the null check keeps the Boolean from
     * being unboxed while null.
     */
    public boolean isQualityDialogEnabled() {
        if (mSessionManager.getAuthentication() == null
                || mSessionManager.getAuthentication()
                                    .getDriveAxleAuthentication() == null) {
            return false;
        }

        DriveAxleAuthentication.DriveAxleConfigurationFields driveAxleConfig
                = mSessionManager.getAuthentication().getDriveAxleAuthentication()
                                   .getConfiguration();
        if (driveAxleConfig.getShowQualityDialog() != null
                && driveAxleConfig.getShowQualityDialog()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The comparison is strict and is false when no threshold is set. For example, with
     * maxBadQuality 0.5, a score of 0.3 counts as bad but a score of 0.5 does not.
     */
    public boolean isBadQuality() {
        DriveAxleAuthentication.DriveAxleConfigurationFields driveAxleConfig
                = mSessionManager.getAuthentication().getDriveAxleAuthentication()
                                   .getConfiguration();

        return driveAxleConfig.getMaxBadQuality() != null
                && mImageSet.getQualityScore() < driveAxleConfig.getMaxBadQuality();
    }

    /**
     * Uses the higher minGoodQuality bound. With minGoodQuality 0.7, a score of 0.6 is low. The
     * score task checks this only after isBadQuality is false, so it covers scores between the two
     * bounds.
     */
    public boolean isLowQuality() {
        DriveAxleAuthentication.DriveAxleConfigurationFields driveAxleConfig
                = mSessionManager.getAuthentication().getDriveAxleAuthentication()
                                   .getConfiguration();

        return driveAxleConfig.getMinGoodQuality() != null
                && mImageSet.getQualityScore() < driveAxleConfig.getMinGoodQuality();
    }

    /**
     * The bitmap is detached from the view before it is recycled, so the view never draws a
     * recycled bitmap. Any throwable is swallowed, including a ClassCastException when the
     * drawable is not a BitmapDrawable.
     */
    protected void recycleBitmap() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) mImage.getDrawable();
            mImage.setImageBitmap(null);
            if (drawable != null) {
                Bitmap b = drawable.getBitmap();
                if (b != null) {
                    b.recycle();
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    protected void dismissProgress() {
        try {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Reached only when dismiss returns normally. If dismiss throws
            // IllegalArgumentException, the warning is logged and the field keeps its value.
            mProgressDialog = null;
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "Progress dialog dismissed after activity changed", e);
        }
    }

    protected class PreviewSetupTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Holds the loading text by default; rotateImageCW replaces it before execute.
         */
        protected String statusMessage = getString(R.string.status_message_loading);

        public void onPreExecute() {
            // Runs on the main thread before the decode and stores the dialog in the shared field,
            // which the later steps dismiss.
            mProgressDialog = ColoredProgressDialog.show(getActivity(),
                                            getString(R.string.message_processing),
                                            statusMessage,
                                            true, false);
        }

        public Bitmap doInBackground(Void... args) {
            // A null result means the decode failed and sends onPostExecute to the error branch.
            return ImageManager.getBitmap(getActivity(), mImageSet,
                                          ZOOM_FACTOR);
        }

        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
                // Resets the zoom so a new or rotated image does not keep the previous zoom level.
                mImage.setZoom(1);
                mListener.onImageLoaded();

                // Scoring starts only on the first load with scoring on. The dialog stays open
                // with the quality message until ImageScoreTask closes it.
                if (mScoreTask == null && mScoreImage) {
                    mScoreTask = new ImageScoreTask();
                    mScoreTask.execute(bitmap);
                    mProgressDialog.setMessage(getString(R.string.message_image_quality));
                } else {
                    // With scoring off, the score is set to 1 so quality checks see a full score.
                    // If scoring has already run, the existing score is kept.
                    if (!mScoreImage) {
                        mImageSet.setQualityScore(1f);
                    }
                    dismissProgress();
                }
            } else {
                // On decode failure the dialog is closed directly and an alert is shown;
                // confirming it closes the host activity.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                mProgressDialog = null;

                Log.e(LOG_TAG,
                        "Could not decode bitmap at: "
                                + mImageSet.getPreviewPath()
                );
                SimpleAlert.showAlert(
                        getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(
                                R.string.message_camera_error),
                        false, (dialog, which) -> {
                            dialog.dismiss();
                            getActivity().finish();
                        });
            }
        }
    }

    protected class ImageScoreTask extends
            AsyncTask<Bitmap, Void, Float> {
        @Override
        protected Float doInBackground(final Bitmap... params) {
            final ImageManager mgr = new ImageManager();
            // Scores the same bitmap that was just shown, on a background thread.
            return mgr.scoreImageQuality(params[0]);
        }

        public void onPostExecute(Float score) {
            // A NaN score is stored as 0, the lowest value, so any positive maxBadQuality, such as
            // 0.4, marks the image as bad.
            if (score != null && score.isNaN()) {
                Log.w(LOG_TAG, "ImageScore returned NaN.");
                score = 0f;
            }

            mImageSet.setQualityScore(score);
            dismissProgress();

            if (mSessionManager.getAuthentication() != null
                    && mSessionManager.getAuthentication() != null
                    && mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
                // The bad check runs first, and the low warning shows only when the image is not
                // bad. Both snackbars stay up until the user acts, and their rescan action
                // triggers back navigation from the host activity.
                if (isBadQuality()) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                                                .text(R.string.message_image_quality_snackbar_bad)
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(getResources().getColor(
                                                        R.color.background_bad_quality_warning))
                                                .actionLabel(
                                                        getString(R.string.rescan_action_label))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                                .actionListener(snackbar1 -> {
                                                    getActivity().onBackPressed();
                                                });
                    SnackbarManager.show(snackbar, mImageContainer);
                } else if (isLowQuality()) {
                    Snackbar snackbar = Snackbar.with(getActivity())
                                                .text(R.string.message_image_quality_snackbar_marginal)
                                                .type(SnackbarType.MULTI_LINE)
                                                .color(getResources().getColor(
                                                        R.color.background_low_quality_warning))
                                                .actionLabel(
                                                        getString(R.string.rescan_action_label))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                                .actionListener(snackbar1 -> {
                                                    getActivity().onBackPressed();
                                                });
                    SnackbarManager.show(snackbar, mImageContainer);
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other
     * fragments contained in that activity.
     * <p/>
     * See the Android Training lesson <a href= "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called after each successful decode, including every reload after rotation.
         */
        public void onImageLoaded();
    }
}

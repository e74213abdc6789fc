/*
 * The flow goes from onCreate, which adds a PageImageFragment once under a fixed tag, to
 * onNextClick, to showCropScreen. The rotate button is disabled until the fragment calls
 * onImageLoaded, and it is disabled again after each rotation until the next call. Next may first
 * show a quality warning chosen from the fragment's checks. Rescan goes back, while continuing
 * calls showCropScreen, which writes the fragment's image set back to the page and forwards this
 * activity's extras to ImageCropActivity.
 */
package com.tordevio.app.scanning;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * <p>
 * This activity displays the image associated with the incomplete page of the "current" document. If the page is
 * acceptable, the user can continue to the crop screen. If the user is unhappy with the image, they can go back and
 * re-scan.
 * </p>
 * <p>
 * The intent for this activity may contain a boolean extra, ARG_PHOTOGRAPH_MODE, which is used when setting up the
 * page image fragment and is passed on to the crop screen.
 * </p>
 *
 */
public class ImagePreviewActivity extends InjectingActionBarActivity implements
        PageImageFragment.OnFragmentInteractionListener {

    /**
     * Used both for adding the fragment and for finding it in getFragment, so the two must match.
     */
    public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";

    private static final String LOG_TAG = ImagePreviewActivity.class.getName();
    /**
     * These extras are read from the incoming intent and passed on unchanged to ImageCropActivity
     * in showCropScreen.
     */
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
    public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";

    @Inject @Named("current") protected Document mDocument;
    protected Button mRotateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the tagged fragment, so the null check
        // stops a second copy being added. Without an incomplete page no fragment is added, and
        // getFragment returns null.
        if (getFragment() == null && !(mDocument.getIncompletePage() == null)) {
            PageImageFragment imageFragment =
                    PageImageFragment.newInstance(mDocument.getIncompletePage().getImageSet(), !isPhotograph());
            fm.beginTransaction().add(R.id.layout_image, imageFragment, TAG_PAGE_IMAGE_FRAGMENT).commit();
        }

        mRotateButton = (Button) findViewById(R.id.button_rotate);
        // Stays disabled until the fragment reports through onImageLoaded.
        mRotateButton.setEnabled(false);
        mRotateButton.setOnClickListener(view -> {
            getFragment().rotateImageCW();
            Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PREVIEW_ROTATE);
            // Disabled again after each rotation, so a new rotation must wait for the next
            // onImageLoaded call.
            mRotateButton.setEnabled(false);
        });
        initActionBar();

    }


    protected boolean isPhotograph() {
        Intent i = getIntent();
        // Defaults to false when the extra is absent; isStartedFromDocProps works the same way.
        return i.getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
    }

    protected boolean isStartedFromDocProps() {
        Intent i = getIntent();
        return i.getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enable the primary action button when returning to this screen.
        Button accept = (Button) findViewById(R.id.action_primary);
        // The null check covers a layout with no action_primary view. This re-enables the button
        // after onNextClick disabled it and the user returned.
        if (accept != null) {
            accept.setEnabled(true);
        }
    }

    public void initActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.action_bar_actions, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        getSupportActionBar().setCustomView(customView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        removeActionBarSpace();
    }

    protected void showCropScreen(){
        try {
            // Rotation may not have been passed back, so this actually ensures the image set is
            // correctly saved.
            mDocument.getIncompletePage().setImageSet(getFragment().getImageSet());
            Intent i = new Intent(this, ImageCropActivity.class);
            i.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph());
            i.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps());
            // The cast selects the Parcelable overload of putExtra. A missing batch extra is
            // forwarded as null.
            i.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
            i.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
            i.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
            i.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error in showCropScreen(): " + e.getMessage());
        }
    }

    /** Called when the "Next" button is clicked from the activity_image_preview layout. */
    public void onNextClick(View view) {
        // Disabled against repeated taps. Cancelling a quality dialog re-enables it; otherwise
        // onResume does, if this is the action_primary view.
        view.setEnabled(false); 
        final DialogInterface.OnClickListener onRescanListener = (DialogInterface dialog, int which) ->
                onBackPressed();
        final DialogInterface.OnClickListener onNextListener = (DialogInterface dialog, int which) ->
                showCropScreen();
        final DialogInterface.OnCancelListener onCancelListener = (DialogInterface dialog) ->
                view.setEnabled(true);
        PageImageFragment fragment = getFragment();
        // Bad quality is checked before low quality, so when both are true only the "bad" dialog
        // appears. With no fragment, or with the dialog disabled, the flow goes straight to the
        // crop screen.
        if (fragment != null && fragment.isQualityDialogEnabled()) {
            if (getFragment().isBadQuality()) {
                SimpleAlert.getBuilder(
                        this,
                        getString(R.string.title_image_quality_dialog),
                        getString(R.string.message_image_quality_dialog_bad))
                        .setPositiveButton(R.string.rescan_image_quality_dialog_bad, onRescanListener)
                        .setNegativeButton(R.string.confirm_image_quality_dialog_bad, onNextListener)
                        .setCancelable(true)
                        .setOnCancelListener(onCancelListener)
                        .create().show();
            } else if (getFragment().isLowQuality()) {
                SimpleAlert.getBuilder(
                        this,
                        getString(R.string.title_image_quality_dialog),
                        getString(R.string.message_image_quality_dialog_marginal))
                        .setPositiveButton(R.string.rescan_image_quality_dialog_marginal, onRescanListener)
                        .setNegativeButton(R.string.confirm_image_quality_dialog_marginal, onNextListener)
                        .setCancelable(true)
                        .setOnCancelListener(onCancelListener)
                        .create().show();
            } else {
                showCropScreen();
            }
        } else {
            showCropScreen();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides to the right, the reverse of the left slide used when moving forward to the crop
        // screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Returns null until the fragment is added, for example when the document had no incomplete
     * page.
     */
    protected PageImageFragment getFragment() {
        return (PageImageFragment)
            getSupportFragmentManager().findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT);
    }

    @Override
    public void onImageLoaded() {
        // Called by PageImageFragment when its image is ready; this is the only place the rotate
        // button is enabled.
        mRotateButton.setEnabled(true);
    }
}

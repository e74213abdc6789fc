package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.tordevio.app.R;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IntentHelper;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropActivity extends InjectingActionBarActivity {
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String ARG_BATCH = "ARG_BATCH";

    protected static final String TAG_CROP_FRAGMENT = "TAG_CROP_FRAGMENT";

    @Inject
    protected DocumentManager mDocumentManager;
    @Inject
    @Named("current")
    protected Document mDocument;

    protected ImageCropFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);

        if (getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false)) {
            // Photograph mode skips cropping: no fragment is added and no action bar is set up,
            // and finishCrop runs from onCreate with fixed bounds, so recycleBitmap finds no
            // fragment there.
            finishCrop(CropBounds.fromIntArray(new int[] { 0, 0, 1, 0, 1, 1, 0, 1 }, 1, 1));
        }
        else {
            // After recreation the fragment manager restores the tagged fragment, so one is added
            // only when none exists; mFragment then stays null, which is why other methods look
            // the fragment up with getFragment.
            if (getFragment() == null) {
                mFragment = new ImageCropFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, mFragment, TAG_CROP_FRAGMENT)
                        .commit();
            }
            initActionBar();
        }
    }

    public void initActionBar(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarActions = inflater.inflate(R.layout.action_bar_actions, null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getSupportActionBar().setCustomView(actionBarActions, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        removeActionBarSpace();
    }

    protected ImageCropFragment getFragment() {
        return (ImageCropFragment) getSupportFragmentManager().findFragmentByTag(TAG_CROP_FRAGMENT);
    }

    protected void recycleBitmap() {
        if (getFragment() != null) {
            getFragment().recycleBitmap();
        }
    }

    protected boolean isStartedFromDocProps() {
        return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
    }

    /**
     * Runs in a fixed order: free the bitmap, set the bounds on the incomplete page, complete the
     * page, upload, then start the next activity.
     */
    protected void finishCrop(CropBounds bounds) {
        recycleBitmap();

        mDocument.getIncompletePage().setCropBounds(bounds);
        mDocument.completePage();

        mDocumentManager.upload(mDocument);

        // Back into rescan activity if we're talking about a rescan request
        if (mDocument.getRescanRequestId() != null) {
            Intent i = new Intent(this, RescanRequestDetailActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and clears
            // the activities above it; every branch sets it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ARG_RESTART_PAGE_LIST", true);
            i.putExtra("ARG_RESCAN_REQUEST_ID", mDocument.getRescanRequestId());
            startActivity(i);
        }
        else if (mDocument.getTodoHandle() != null) {
            Intent i = new Intent(this, TodoListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ARG_RESTART_PAGE_LIST", true);
            startActivity(i);
        }
        else if (isStartedFromDocProps()) {
            Intent i = new Intent(this, DocumentPropertiesActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ARG_RESTART_PAGE_LIST", true);
            // Here the field JSON is passed under the key "ARG_FIELD_JSON", while the page-list
            // branch uses ARG_FIELD_VALUE_JSON.
            i.putExtra("ARG_FIELD_JSON", getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
            i.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
            i.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
            i.putExtra(ARG_PHOTOGRAPH_MODE, getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
            i.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
            startActivity(i);
        }
        else {
            Intent i = new Intent(this, PageListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Extras are forwarded to the page list only when a batch is present, and the form
            // code only when it was supplied.
            if(getIntent().hasExtra(ARG_BATCH)) {
                IntentHelper.dumpExtras("eleos.ImageCropActivity", getIntent());
                i.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
                getIntent().getStringExtra(ARG_FIELD_VALUE_JSON);
                i.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
                i.putExtra(ARG_PHOTOGRAPH_MODE, getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false));
                i.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));

                if(getIntent().hasExtra(ARG_FORM_CODE)) {
                    i.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
                }
            }
            startActivity(i);
        }

        // Moving forward slides to the left; onBackPressed uses the matching slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void onNextClick(View btn) {
        // Disabling the button first stops a second tap from running finishCrop and uploading
        // again.
        btn.setEnabled(false);
        CropBounds bounds = getFragment().getCropBounds();
        finishCrop(bounds);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition is set after super.onBackPressed, and the bitmap is recycled last.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        recycleBitmap();
    }
}

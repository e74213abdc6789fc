/*
 * Shows one page of the document being scanned and lets the user rescan or delete it. onCreate
 * reads the page from the ARG_PAGE extra and injects it. It then adds a PageImageFragment for the
 * page's image set, unless a fragment with that tag already exists. The injected "current"
 * document is shared state: onRescanClick records the page to rescan before starting the capture
 * activity, onResume clears that mark, and deletion removes the page from the document and closes
 * the screen.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.tordevio.sdk.util.inject.InjectingApplication;

import javax.inject.Inject;
import javax.inject.Named;

public class PagePreviewActivity extends InjectingActionBarActivity implements PageImageFragment.OnFragmentInteractionListener
{
    public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String ARG_ADD_DOC_TYPE = "ARG_ADD_DOC_TYPE";
    protected static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Set only in onCreate; every click handler below assumes it is non-null.
     */
    protected DocumentPage      mPage;
    
    @Inject
    protected IConfig           mConfig;
    
    @Inject
    @Named("current")
    protected Document          mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_preview);
        removeActionBarSpace();

        // A missing page extra throws, so the activity fails at creation instead of showing an
        // empty preview.
        if (getIntent().hasExtra(ARG_PAGE))
        {
            mPage = getIntent().getParcelableExtra(ARG_PAGE);
            // The page is injected through the application before its image set or page number is
            // used.
            mPage.inject((InjectingApplication) getApplication());
        }
        else
        {
            throw new IllegalArgumentException("PagePreviewActivity requires an ARG_PAGE extra");
        }

        // After the activity is recreated, the fragment manager restores the tagged fragment, so
        // this check avoids stacking a second image fragment on top of it.
        if (getFragment() == null) {
            PageImageFragment fragment = PageImageFragment.newInstance(mPage.getImageSet());
            getSupportFragmentManager().beginTransaction().add(R.id.layout_image, fragment, TAG_PAGE_IMAGE_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here means a rescan number set by onRescanClick lasts only while another screen
        // is in front; returning to this preview resets it.
        mDocument.clearRescanPageNumber();
    }

    public void onRescanClick(View view)
    {
        // Each flow flag is carried over to the capture screen. Missing boolean extras become
        // false, and missing string or parcelable extras are passed on as null.
        boolean isPhotograph = getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
        Intent intent = new Intent(this, CaptureActivity.getCaptureActivity());
        intent.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph);
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false));
        intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));
        intent.putExtra(ARG_ADD_DOC_TYPE, getIntent().getBooleanExtra(ARG_ADD_DOC_TYPE, false));
        
        // Recorded on the shared document before the capture activity starts, so the mark is
        // already set when that screen runs.
        mDocument.setRescanPageNumber(mPage.getPageNumber());
        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_PREVIEW_RESCAN);
        startActivity(intent);
    }

    public void onDeleteClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete this page?")
            .setNegativeButton("No, do not delete", (dialog, id) -> {
               // Empty, do nothing - the alert window will be dismissed
            })
            .setPositiveButton("Yes, delete", (dialog, id) -> {
                // The page is removed from the shared document only. The page list picks up the
                // change when its onResume refreshes from a refind of the document.
                mDocument.removePage(mPage);
                Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_PREVIEW_DELETE);
                finish();
            })
        .create()
        .show();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity, replacing the default exit
        // animation with a slide to the right.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // The action bar's home button behaves exactly like back, including the slide
            // animation.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing needs to happen when the page image finishes loading.
     */
    @Override
    public void onImageLoaded()
    {
    }

    protected PageImageFragment getFragment()
    {
        // Returns null until the fragment has been added under this tag, which is what onCreate's
        // null check relies on.
        return (PageImageFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAGE_IMAGE_FRAGMENT);
    }
}

/*
 * Shows one page of a sent document full screen: onCreate reads the SentDocumentPage parcelled
 * under ARG_PAGE, titles the action bar with its page number and loads the page's full-size image
 * URL into the page view, and the Up button closes the activity.
 */
package com.tordevio.app.documents;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.RemoteCachedImageView;
import com.tordevio.sdk.scanning.SentDocumentPage;

/**
 * Shows one page of a sent document (ARG_PAGE) full size, zoomable.
 */
public class DocumentDetailPageActivity extends InjectingActionBarMotionActivity {

    /**
     * Intent extra key; the caller must put a SentDocumentPage here, because onCreate uses it
     * directly.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SentDocumentPage page = getIntent().getParcelableExtra(ARG_PAGE);
        // A page without a number keeps the layout's default title.
        if (page.getPageNumber() != null) {
            getSupportActionBar().setTitle(getString(R.string.document_page_number, page.getPageNumber()));
        }
        RemoteCachedImageView image = (RemoteCachedImageView) findViewById(R.id.page_image);
        image.setPlaceholder(getResources().getDrawable(R.drawable.ic_holo_light_custom_content_document_large));
        image.setUrl(page.getFullUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Phone host for one sent document. It places a DocumentDetailFragment, built from the JSON extra,
 * in its container and offers up navigation and a resend action. Resend reads the document id from
 * the fragment found by its tag, so that fragment must already be added and have parsed its
 * document. Leaving through back or up plays a slide-right transition.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.scanning.ResendDocumentActivity;

/**
 * Shows one sent document (DocumentDetailFragment.ARG_DOCUMENT_JSON) on phones.
 */
public class DocumentDetailActivity extends InjectingActionBarMotionActivity {

    /**
     * The same tag is used when adding the fragment and when looking it up for resend.
     */
    protected static final String TAG_DOCUMENT_DETAIL_FRAGMENT = "TAG_DOCUMENT_DETAIL_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and a new replace would swap it for a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.document_detail_container,
                            DocumentDetailFragment.newInstance(
                                    getIntent().getStringExtra(DocumentDetailFragment.ARG_DOCUMENT_JSON)),
                            TAG_DOCUMENT_DETAIL_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.document_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, so it also gets the slide transition added in onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_resend) {
            // Looked up by tag on each use rather than kept in a field, so after recreation it is
            // the restored instance.
            DocumentDetailFragment detail = (DocumentDetailFragment)
                    getSupportFragmentManager().findFragmentByTag(TAG_DOCUMENT_DETAIL_FRAGMENT);
            Intent intent = new Intent(this, ResendDocumentActivity.class);
            // Reads the fragment's mDocument directly. The fragment parses it in its onCreate, so
            // it is set once that fragment has been created.
            intent.putExtra(ResendDocumentActivity.ARG_DOCUMENT_ID, detail.mDocument.getId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so it replaces the default animation of the finish that back triggers:
        // the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}

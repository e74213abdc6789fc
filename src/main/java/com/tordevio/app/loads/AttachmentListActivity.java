/*
 * Hosts an AttachmentRecyclerFragment for the load whose id arrives as ARG_LOAD_ID, with an Up
 * button that closes the activity.
 */
package com.tordevio.app.loads;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;

/**
 * Lists the attachments of the load given by ARG_LOAD_ID in an AttachmentRecyclerFragment.
 */
public class AttachmentListActivity extends InjectingActionBarMotionActivity {

    /**
     * Intent extra key for the load id, which is handed unchanged to the fragment.
     */
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    protected static final String TAG_ATTACHMENT_FRAGMENT = "TAG_ATTACHMENT_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores it, and adding it again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.attachment_list_container,
                            AttachmentRecyclerFragment.newInstance(getIntent().getStringExtra(ARG_LOAD_ID)),
                            TAG_ATTACHMENT_FRAGMENT)
                    .commit();
        }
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

/*
 * Hosts NewsDetailFragment for the item id and feed slug taken from the launching intent, and
 * slides the screen out to the right whether the user leaves with back or with the up button.
 */
package com.tordevio.app.news;

import android.os.Bundle;
import android.view.MenuItem;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;

/**
 * Shows one news item (ARG_NEWS_ITEM_ID of feed ARG_NEWS_FEED_SLUG) on phones.
 */
public class NewsDetailActivity extends InjectingActionBarMotionActivity {

    protected static final String TAG_NEWS_DETAIL_FRAGMENT = "TAG_NEWS_DETAIL_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would create a duplicate.
        if (savedInstanceState == null) {
            // A missing item id extra defaults to 0.
            NewsDetailFragment fragment = NewsDetailFragment.newInstance(
                    getIntent().getLongExtra(NewsListActivity.ARG_NEWS_ITEM_ID, 0),
                    getIntent().getStringExtra(NewsListActivity.ARG_NEWS_FEED_SLUG));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_detail_container, fragment, TAG_NEWS_DETAIL_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through back so that it plays the same exit animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that it replaces the transition of the finish that back triggers.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}

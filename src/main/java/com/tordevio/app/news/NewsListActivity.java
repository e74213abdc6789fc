/*
 * Shows one feed's items in a RecyclerView fed by a NewsFeed loader, which is restarted on every
 * resume and after each sync or mark-as-read event. Two-pane mode is detected by whether the
 * inflated layout contains news_detail_container. onLoadComplete works as a small state machine.
 * The first missing or empty feed starts one sync and shows a progress bar. Later empty loads show
 * an error message if the last sync event was a failure, or an empty message otherwise. Each
 * item's row opens its details through NewsItemViewHelper.
 */
package com.tordevio.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.NewsFeed;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.event.MarkedAsReadNewsCompletedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;

import java.util.List;

/**
 * Lists the items of one news feed (ARG_NEWS_FEED_SLUG, or the items of no feed). On tablets,
 * where the layout has a detail pane, the chosen item (first ARG_NEWS_ITEM_ID) is shown beside the
 * list; on phones it opens NewsDetailActivity. An empty feed is synced once.
 */
public class NewsListActivity extends InjectingActionBarDrawerActivity
        implements LoaderManager.LoaderCallbacks<NewsFeed> {

    /**
     * These intent and argument keys are shared with NewsDetailActivity, NewsDetailFragment and
     * NewsItemViewHelper.
     */
    public static final String ARG_NEWS_TITLE = "ARG_NEWS_TITLE";
    public static final String ARG_NEWS_FEED_SLUG = "ARG_NEWS_FEED_SLUG";
    public static final String ARG_NEWS_ITEM_ID = "ARG_NEWS_ITEM_ID";

    protected static final String TAG_NEWS_DETAIL_FRAGMENT = "TAG_NEWS_DETAIL_FRAGMENT";

    protected String mNewsFeedSlug;
    protected boolean mTwoPane;
    /**
     * Set before the first sync and never cleared, so an activity instance syncs at most once.
     */
    protected boolean mSyncStarted = false;
    /**
     * Set by the sync events, and chooses between the error and the empty message.
     */
    protected boolean mSyncFailed = false;

    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgress;
    protected TextView mMessage;

    /**
     * Both intents are for this activity: they show the same screen when they name the same feed.
     */
    public static boolean compareIntents(Intent intent, Intent newIntent) {
        String slug = intent.getStringExtra(ARG_NEWS_FEED_SLUG);
        String newSlug = newIntent.getStringExtra(ARG_NEWS_FEED_SLUG);
        // A null-safe comparison: two intents without a slug match, while a slug against no slug
        // does not.
        return slug == null ? newSlug == null : slug.equals(newSlug);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        getSupportActionBar().setTitle(getIntent().getStringExtra(ARG_NEWS_TITLE));
        mNewsFeedSlug = getIntent().getStringExtra(ARG_NEWS_FEED_SLUG);

        mRecyclerView = (RecyclerView) findViewById(R.id.news_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mProgress = (ProgressBar) findViewById(R.id.news_progress);
        mMessage = (TextView) findViewById(R.id.news_message);
        // Only the tablet layout contains a detail container, so its presence decides two-pane
        // mode.
        mTwoPane = findViewById(R.id.news_detail_container) != null;

        // Drawer setup and the first detail fragment happen only on fresh creation; after
        // recreation the fragment manager restores the detail fragment.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
            if (mTwoPane && getIntent().hasExtra(ARG_NEWS_ITEM_ID)) {
                showDetails(getIntent().getLongExtra(ARG_NEWS_ITEM_ID, 0));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes read states changed on the detail screen show when the
        // user returns.
        refresh();
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected void refresh() {
        // restartLoader drops the previous loader's data and queries again, where initLoader would
        // return cached results.
        getSupportLoaderManager().restartLoader(Application.DASHBOARD_NEWS_LOADER_ID, null, this);
    }

    public void showDetails(Long newsItemId) {
        // replace keeps at most one detail fragment in the pane.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.news_detail_container,
                        NewsDetailFragment.newInstance(newsItemId, mNewsFeedSlug),
                        TAG_NEWS_DETAIL_FRAGMENT)
                .commit();
    }

    protected void showMessage(int messageId) {
        mProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mMessage.setText(messageId);
        mMessage.setVisibility(View.VISIBLE);
    }

    protected void onLoadComplete(NewsFeed feed) {
        // The items of a non-null feed must not be null, since isEmpty is called on them directly.
        if (feed == null || feed.getNewsItems().isEmpty()) {
            if (!mSyncStarted) {
                mSyncStarted = true;
                mProgress.setVisibility(View.VISIBLE);
                // The sync result arrives as a SynchronizeSucceededEvent or
                // SynchronizeFailedEvent, and each one reloads the feed.
                mConversationManager.sync(false);
            } else if (mSyncFailed) {
                showMessage(R.string.news_error_message);
            } else {
                showMessage(R.string.news_empty_message);
            }
            return;
        }
        mProgress.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Each load builds a new adapter from the sorted item list instead of updating the old
        // one.
        mRecyclerView.setAdapter(new NewsAdapter(feed.getSortedNewsItems()));
    }

    public void onEventMainThread(MarkedAsReadNewsCompletedEvent event) {
        // Reloads so that the unread dots match the new read state.
        refresh();
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        // Clears the failure flag so that a later empty load shows the empty message instead of
        // the error.
        mSyncFailed = false;
        refresh();
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        mSyncFailed = true;
        refresh();
    }

    @Override
    public Loader<NewsFeed> onCreateLoader(int id, Bundle args) {
        return mConversationManager.createNewsFeedLoader(mNewsFeedSlug);
    }

    @Override
    public void onLoadFinished(Loader<NewsFeed> loader, NewsFeed feed) {
        onLoadComplete(feed);
    }

    @Override
    public void onLoaderReset(Loader<NewsFeed> loader) {
    }

    protected class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {
        protected final List<NewsItem> mItems;

        NewsAdapter(List<NewsItem> items) {
            mItems = items;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final NewsItem item = mItems.get(position);
            NewsItemViewHelper.bind(NewsListActivity.this, item, holder.mViewHolder,
                    mConfig.getClientKey(), mNewsFeedSlug, NewsItemViewHelper.Display.LIST);
            // The listener is set again on each bind, so a reused row always opens the item it
            // currently shows.
            holder.itemView.setOnClickListener(v -> NewsItemViewHelper.launchDetails(
                    NewsListActivity.this, item, mNewsFeedSlug, mTwoPane, NewsItemViewHelper.Display.LIST));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final NewsItemViewHelper.ViewHolder mViewHolder;

            Holder(View view) {
                super(view);
                mViewHolder = NewsItemViewHelper.createViewHolder(view);
            }
        }
    }
}

/*
 * Shows a dashboard card previewing one item of a news feed, chosen by the feed slug in the card's
 * configuration. Each resume or finished sync calls refresh, which restarts a loader keyed by
 * mLoaderId; onLoadFinished hands the feed to onLoadComplete, which shows the item, an empty
 * message or an error, or starts a sync. mSyncState links these steps: a null feed with NONE
 * triggers a sync, and the sync event handlers set SUCCESS or FAILURE before refreshing. The next
 * null feed then shows the empty or error message instead of syncing again.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.news.NewsItemViewHelper;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.NewsFeed;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.UnreadNewsCountLoadedEvent;
import com.tordevio.sdk.util.DashboardItem;

import javax.inject.Inject;

/**
 * A simple fragment used to preview a single news item.
 **/
public class NewsItemFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {

  private static final String LOG_TAG = NewsItemFragment.class.getName();

  /**
   * Outcome of the last API sync; only the synchronization event handlers move it away from NONE.
   */
  public enum SyncState {
    SUCCESS, FAILURE, NONE
  }

  /**
   * Get a new instance of this fragment
   *
   * @param dashboardItem Object representing configuration of dashboard item
   * @param position Integer representing the position of this item
   * @return A new instance of the specified news card
   */
  public static NewsItemFragment newInstance(DashboardItem dashboardItem, int position) {
    // The position stored here becomes the loader id in onCreate, so cards in one activity need
    // distinct positions.
    NewsItemFragment newsItemFragment = new NewsItemFragment();

    Bundle args = new Bundle();

    args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);
    args.putInt("ARG_ITEM_POSITION", position);

    newsItemFragment.setArguments(args);

    return newsItemFragment;
  }

  @Inject
  protected ConversationManager mConversationManager;
  @Inject
  protected ImageLoader mImageLoader;

  protected ProgressBar mProgress;
  protected View mEmptyMessage;
  protected View mNewsView;
  protected View mErrorMessage;
  protected View mFooter;
  protected View mDivider;

  protected boolean mIsTablet;

  protected Integer mUnreadCount;
  protected NewsFeed mNewsFeed;
  protected String mNewsFeedSlug;
  protected SyncState mSyncState = SyncState.NONE;
  protected int mLoaderId;

  /* Lifecycle functions */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // mDashboardItem is read right after super.onCreate, so it must already be set by then. A null
    // slug is passed unchanged to the loader and the intents.
    mNewsFeedSlug = mDashboardItem.getNewsFeed();

    // Without a position, mLoaderId stays 0 and only an error is logged. Position 2 gives loader
    // id 20.
    if (getArguments().containsKey("ARG_ITEM_POSITION")) {
      // Offset the position so each news card gets its own loader id
      mLoaderId = getArguments().getInt("ARG_ITEM_POSITION") + 18;
    } else {
      Log.e(LOG_TAG, "No Item Position specified.");
    }

    // Keeps this instance, and with it mSyncState and mNewsFeed, across configuration changes.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dashboard_card_news, container, false);

    setRootView(view);
    updateHeader(view);

    mIsTablet = getResources().getBoolean(R.bool.is_tablet);
    mProgress = (ProgressBar) view.findViewById(R.id.progress);
    mNewsView = view.findViewById(R.id.layout_news_item);
    mEmptyMessage = view.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = view.findViewById(R.id.layout_error);
    mDivider = view.findViewById(R.id.divider);
    mFooter = view.findViewById(R.id.layout_dashboard_footer_action);
    // The footer opens the full list with no item id, so no particular item is selected.
    mFooter.setOnClickListener(v -> viewNewsList(v, null));

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Every resume restarts the loader, so the card is reloaded each time it returns to the
    // foreground.
    refresh();
  }

  /* Helper functions */

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  protected void showNews() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
  }

  protected void showEmptyInboxMessage() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);
    toggleFooter(false);
  }

  protected void showErrorMessage() {
    mProgress.setVisibility(View.GONE);
    mNewsView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);
    toggleFooter(false);
  }

  protected void toggleFooter(boolean visible) {
    if (visible) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
  }

  protected void sync() {
    // Nothing here waits for the sync; the card stays on the spinner until a later refresh
    // delivers another load result.
    mConversationManager.sync(false);
    showProgress();
  }

  protected void refresh() {
    // Skipped while detached. restartLoader drops any running loader with this id and calls
    // onCreateLoader for a fresh one.
    if (getActivity() != null) {
      getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this);
    }
  }

  public void viewNewsList(View view, Long id) {
    Intent intent = new Intent(getActivity(), NewsListActivity.class);
    intent.putExtra("ARG_NEWS_TITLE", mDashboardItem.getHeader());
    // Extras are added only when present, so the list screen gets no slug or id key rather than a
    // null value.
    if (mNewsFeedSlug != null) {
      intent.putExtra("ARG_NEWS_FEED_SLUG", mNewsFeedSlug);
    }
    if (id != null) {
      intent.putExtra("ARG_NEWS_ITEM_ID", id);
    }
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_NEWS_LIST);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /* View and helper functions */

  protected void onLoadComplete(NewsFeed feed) {
    if (feed == null) {
      // No feed loaded -- query the API if this is the first pass
      switch (mSyncState) {
        case FAILURE:
          // already tried once, show error message
          showErrorMessage();
          break;
        case SUCCESS:
          // If we synced successfully, but still have no news, show the empty message
          showEmptyInboxMessage();
          break;
        case NONE:
          // First load, so try to sync from API
          sync();
          break;
      }
    } else if (feed.getNewsItems().size() > 0) {
      // Asks the manager for its unread count. Until an UnreadNewsCountLoadedEvent for this slug
      // arrives, the count computed below is shown.
      mConversationManager.loadUnreadNewsCount(mNewsFeedSlug);

      // Determine unread and last item
      int unreadCount = 0;
      // Counts items that are neither read nor deleted: with three items, one read and one
      // deleted, the count is 1.
      for (final NewsItem ni : feed.getNewsItems()) {
        if (ni.getReadAt() == null && ni.getDeletedAt() == null) {
          unreadCount++;
        }
      }
      mUnreadCount = new Integer(unreadCount);
      // The preview is the first entry of the sorted list.
      final NewsItem item = feed.getSortedNewsItems().get(0);

      // Bind the view
      NewsItemViewHelper.ViewHolder holder = NewsItemViewHelper.createViewHolder(mNewsView);

      NewsItemViewHelper.bind(getActivity(), item, holder, mConfig.getClientKey(), mNewsFeedSlug, NewsItemViewHelper.Display.DASHBOARD);
      showNews();

      // A count of 0 here hides the preview that showNews just displayed, leaving the footer as
      // the only visible part.
      updateUnreadCount(mUnreadCount);

      // Tablets open the list with this item selected; phones go straight to the item's details.
      mNewsView.setOnClickListener(v -> {
        if (mIsTablet) {
          viewNewsList(v, item.getId());
        } else {
          NewsItemViewHelper.launchDetails(getContext(), item, mNewsFeedSlug, false, NewsItemViewHelper.Display.DASHBOARD);
        }
      });

      toggleFooter(true);
    } else {
      // An empty feed shows zero unread and the empty message, without syncing again.
      updateUnreadCount(0);
      showEmptyInboxMessage();
    }
  }

  /**
   * A count of 0 hides the preview, while null or positive shows it. The footer label includes the
   * number only when it is above 0; for example, 3 gives the counted label with 3.
   */
  protected void updateUnreadCount(Integer unreadCount) {
    TextView footerLabel = (TextView) mFooter.findViewById(R.id.label_view_all);
    if (unreadCount != null && unreadCount == 0) {
        mNewsView.setVisibility(View.GONE);
    } else {
        mNewsView.setVisibility(View.VISIBLE);
    }
    if (unreadCount != null && unreadCount > 0) {
        footerLabel.setText(getString(R.string.label_view_all_news_count, unreadCount));
    } else {
        footerLabel.setText(getString(R.string.label_view_all_news));
    }
  }

  /* Event functions */

  public void onEventMainThread(SynchronizeSucceededEvent event) {
    // Recording the outcome before refresh lets onLoadComplete show the empty message instead of
    // starting another sync.
    mSyncState = SyncState.SUCCESS;
    refresh();
  }

  public void onEventMainThread(SynchronizeFailedEvent event) {
    // FAILURE makes the next null feed show the error message.
    mSyncState = SyncState.FAILURE;
    refresh();
  }

  public void onEvent(UnreadNewsCountLoadedEvent event) {
    // Accepts the event only when both slugs are null or the two are equal. A null slug on one
    // side and a value on the other is ignored.
    if (event.getSlug() != null || mNewsFeedSlug != null) {
      if (mNewsFeedSlug == null || !mNewsFeedSlug.equals(event.getSlug())) {
        return;
      }
    }

    mUnreadCount = event.getCount();
    updateUnreadCount(mUnreadCount);
  }

  /* LoaderCallbacks */

  @Override
  public AsyncTaskLoader<NewsFeed> onCreateLoader(int id, Bundle args) {
    AsyncTaskLoader<NewsFeed> loader = null;
    // Returns null for any id other than this card's, since each card builds only its own loader.
    if (id == mLoaderId) {
      loader = mConversationManager.createNewsFeedLoader(mNewsFeedSlug);
      return loader;
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object result) {
    // Results for other loader ids are ignored, because every card's loader runs in the activity's
    // shared loader manager.
    if (mLoaderId == loader.getId()) {
      NewsFeed feed = (NewsFeed) result;
      mNewsFeed = feed;
      onLoadComplete(feed);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {}
}

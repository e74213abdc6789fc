/*
 * Reads an item id and feed slug from its arguments and starts a ConversationManager loader for
 * that item. It binds the first loaded item with NewsItemViewHelper in DETAIL mode, then asks
 * ConversationManager to mark the item read if it has no read time yet. Arguments have to be
 * supplied through newInstance, because onCreate reads them without checks.
 */
package com.tordevio.app.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows one news item in full and marks it as read.
 */
public class NewsDetailFragment extends InjectingFragment
        implements LoaderManager.LoaderCallbacks<List<NewsItem>> {

    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    protected long mNewsItemId;
    protected String mNewsFeedSlug;
    protected View mRootView;

    /**
     * The Long is unboxed by putLong, so a null id throws NullPointerException.
     */
    public static NewsDetailFragment newInstance(Long newsItemId, String slug) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putLong(NewsListActivity.ARG_NEWS_ITEM_ID, newsItemId);
        args.putString(NewsListActivity.ARG_NEWS_FEED_SLUG, slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for an instance not created through newInstance, so this line would
        // throw.
        mNewsItemId = getArguments().getLong(NewsListActivity.ARG_NEWS_ITEM_ID);
        mNewsFeedSlug = getArguments().getString(NewsListActivity.ARG_NEWS_FEED_SLUG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with the same id, so a recreated view gets the
        // loaded items again without a new query.
        LoaderManager.getInstance(this).initLoader(Application.DASHBOARD_NEWS_DETAIL_LOADER_ID, null, this);
    }

    @Override
    public Loader<List<NewsItem>> onCreateLoader(int id, Bundle args) {
        return mConversationManager.createNewsItemLoader(1, mNewsItemId);
    }

    @Override
    public void onLoadFinished(Loader<List<NewsItem>> loader, List<NewsItem> items) {
        // With no matching item the inflated layout is left unbound.
        if (items == null || items.isEmpty()) {
            return;
        }
        NewsItem item = items.get(0);
        // mRootView is set in onCreateView, which runs before onViewCreated starts the loader, so
        // it is in place when results arrive.
        NewsItemViewHelper.bind(getActivity(), item, NewsItemViewHelper.createViewHolder(mRootView),
                mConfig.getClientKey(), mNewsFeedSlug, NewsItemViewHelper.Display.DETAIL);
        // Only unread items are marked, so a reload after marking does not mark the item again.
        if (item.getReadAt() == null) {
            mConversationManager.markNewsAsRead(item, mNewsFeedSlug);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<NewsItem>> loader) {
    }
}

/*
 * Loads one news feed in the background, either by slug or as a synthetic feed of items that
 * belong to no feed. The constructor injects the session and config and then keeps the
 * NewsFeedDao. deliverResult caches the result in mNewsFeed only after at least one sync has
 * happened. onStartLoading delivers that cache again and forces a reload when it is empty or the
 * content has changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.NewsFeed;
import com.tordevio.sdk.messaging.dao.NewsFeedDao;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.dao.NewsItemDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class NewsFeedLoader extends AsyncTaskLoader<NewsFeed> {

    @Inject
    protected IConfig mConfig;
    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    protected NewsFeedDao mDao;

    protected NewsFeed mNewsFeed;
    protected String mSlug;

    public NewsFeedLoader(InjectingApplication application, String slug) {
        super(application);
        application.getObjectGraph().inject(this);

        mDao = mSession.getNewsFeedDao();
        mSlug = slug;
    }

    @Override
    public NewsFeed loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved newsFeed from the database for feed: " + mSlug);
        // With no slug, a NewsFeed object is built in memory. It holds the active items whose
        // NewsFeedId is null, newest first.
        if (mSlug == null) {
            NewsFeed newsFeed = new NewsFeed();
            QueryBuilder<NewsItem> builder = mSession.getNewsItemDao().queryBuilder();
            newsFeed.setNewsItems(builder
                    .where(builder.and(NewsItemDao.Properties.Active.eq(true), NewsItemDao.Properties.NewsFeedId.isNull()))
                    .orderDesc(NewsItemDao.Properties.CreatedAt)
                    .list());
            return newsFeed;
        } else {
            // With a slug, the active feed with that slug is returned. unique() yields null when
            // no row matches.
            QueryBuilder<NewsFeed> builder = mDao.queryBuilder();
            return builder
                    .where(builder.and(NewsFeedDao.Properties.Slug.eq(mSlug), NewsFeedDao.Properties.Active.eq(true)))
                    .orderDesc(NewsFeedDao.Properties.CreatedAt)
                    .unique();
        }
    }

    @Override
    public void deliverResult(NewsFeed updated) {
        // Before any sync the result is thrown away and null is cached. Because of this, every
        // start forces a new load until a sync has happened.
        if (ConversationManager.hasEverSynced(getContext(), mConfig)) {
            mNewsFeed = updated;
        } else {
            mNewsFeed = null;
        }

        if (isStarted()) {
            super.deliverResult(mNewsFeed);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mNewsFeed != null) {
            deliverResult(mNewsFeed);
        }

        // A null cache, whether never loaded, discarded before a sync, or found nothing, always
        // triggers forceLoad.
        if (takeContentChanged() || mNewsFeed == null) {
            forceLoad();
        }
    }

}

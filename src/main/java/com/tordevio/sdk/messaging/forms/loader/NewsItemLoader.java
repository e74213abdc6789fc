/*
 * Loads news items in the background by item id, by feed slug, or as the active items attached to
 * no feed. Each constructor injects the session and config, takes the NewsItemDao and records
 * which mode to use. deliverResult decides whether the result is cached in mNewsItems, and
 * onStartLoading uses that cache to choose between delivering again and forcing a load. Query
 * errors are logged and become an empty list.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.NewsItem;
import com.tordevio.sdk.messaging.dao.NewsItemDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class NewsItemLoader extends AsyncTaskLoader<List<NewsItem>> {
    private static final String LOG_TAG = NewsItemLoader.class.getName();
    @Inject
    protected IConfig mConfig;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    protected NewsItemDao mDao;

    protected List<NewsItem> mNewsItems;
    protected String mSlug;
    /**
     * A value of 0, the default when no id is given, means "not set". Only a positive id selects
     * the single-item query.
     */
    protected long mId;
    /**
     * Caps the id query and the no-feed query. The slug query ignores it.
     */
    protected int mLimit;

    public NewsItemLoader(InjectingApplication application, int limit) {
        super(application);
        application.getObjectGraph().inject(this);

        mDao = mSession.getNewsItemDao();
        mLimit = limit;
    }

    public NewsItemLoader(InjectingApplication application, int limit, long id) {
        super(application);
        application.getObjectGraph().inject(this);

        mDao = mSession.getNewsItemDao();
        mLimit = limit;
        mId = id;
    }

    public NewsItemLoader(InjectingApplication application, int limit, String slug) {
        super(application);
        application.getObjectGraph().inject(this);

        mDao = mSession.getNewsItemDao();
        mLimit = limit;
        mSlug = slug;
    }

    @Override
    public List<NewsItem> loadInBackground() {
        Log.d(LOG_TAG, "Reading saved newsItems from the database for feed: " + mSlug);

        QueryBuilder<NewsItem> builder = mDao.queryBuilder();
        try {
            // The id lookup takes priority over the slug and no-feed modes.
            if (mId > 0) {
                return builder
                        .where(NewsItemDao.Properties.Id.eq(mId))
                        .limit(mLimit)
                        .list();
            }

            // Slug mode returns every active item of an active feed with that slug, newest first,
            // with no limit. Without a slug, the newest mLimit active items that belong to no feed
            // are returned.
            return mSlug != null
                    ? mDao.queryRawCreate(" INNER JOIN NEWS_FEED NF ON NF._ID = T.NEWS_FEED_ID " +
                    "WHERE NF.SLUG = ? " +
                    "AND NF.ACTIVE = 1 AND T.ACTIVE = 1 " +
                    "ORDER BY T.CREATED_AT DESC", mSlug).list()
                    : builder
                    .where(builder.and(NewsItemDao.Properties.Active.eq(true), NewsItemDao.Properties.NewsFeedId.isNull()))
                    .orderDesc(NewsItemDao.Properties.CreatedAt)
                    .limit(mLimit)
                    .list();
        } catch (Exception e) {
            // Any query failure is logged and turned into an empty list, so deliverResult still
            // receives a list.
            Log.e(LOG_TAG, "Error fetching news items: " + e.getMessage());
            return new ArrayList<NewsItem>();
        }
    }

    @Override
    public void deliverResult(List<NewsItem> updated) {
        Log.d("eleos-mob-sdk.messaging", "Read " + updated.size() + " newsItems.");

        // A non-empty list is cached even before the first sync. An empty list is cached only once
        // a sync has happened. For example, before any sync an empty result caches null, so each
        // start forces a reload.
        if (ConversationManager.hasEverSynced(getContext(), mConfig) || !updated.isEmpty()) {
            mNewsItems = updated;
        } else {
            mNewsItems = null;
        }

        if (isStarted()) {
            super.deliverResult(mNewsItems);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mNewsItems != null) {
            deliverResult(mNewsItems);
        }

        // Forces a query when a content change was flagged or no list is cached.
        if (takeContentChanged() || mNewsItems == null) {
            forceLoad();
        }
    }

}

/*
 * Reads one active VideoLibrary by slug from the local database on a background thread and keeps
 * it cached across starts. The constructor injects the session and config, then takes the DAO.
 * loadInBackground runs the query, deliverResult drops the result until a first sync has happened,
 * and onStartLoading redelivers a cached library or forces a new read.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.VideoLibrary;
import com.tordevio.sdk.messaging.dao.VideoLibraryDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Loads a VideoLibrary from the local database.
 */
public class VideoLibraryLoader extends AsyncTaskLoader<VideoLibrary> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;
    protected VideoLibraryDao mDao;
    protected String mSlug;
    protected VideoLibrary mVideoLibrary;

    /**
     * Request a new VideoLibraryLoader be created.
     *
     * @param app     Your Application as an InjectingApplication
     * @param slug    The videolibrary's string identifier
     */
    public VideoLibraryLoader(InjectingApplication app, String slug) {
        super(app);
        // Injection has to come before the next line, which reads mSession.
        app.getObjectGraph().inject(this);
        mDao = mSession.getVideoLibraryDao();
        mSlug = slug;
    }

    @Override
    public VideoLibrary loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved video library from the database for: " + mSlug);
        // take the videolibrary from the database, only show active videolibrarys
        VideoLibrary videoLibrary = null;
        // A null slug skips the query and yields null.
        if (mSlug != null) {
            QueryBuilder<VideoLibrary> qb = mDao.queryBuilder();
            // Only rows with a matching slug and the active flag set qualify, newest first by
            // creation time.
            qb.where(qb.and(VideoLibraryDao.Properties.Slug.eq(mSlug), VideoLibraryDao.Properties.Active.eq(true)));
            qb.orderDesc(VideoLibraryDao.Properties.CreatedAt);
            videoLibrary = qb.unique();
        }
        return videoLibrary;
    }

    @Override
    public void deliverResult(VideoLibrary videoLibrary) {
        Log.d("eleos-mob-sdk.messaging", "Read video library.");
        // Until a first sync, any result is replaced by null. A null cache makes onStartLoading
        // force another read on the next start.
        if (ConversationManager.hasEverSynced(getContext(), mConfig)) {
            mVideoLibrary = videoLibrary;
        } else {
            mVideoLibrary = null;
        }

        if (isStarted()) {
            super.deliverResult(mVideoLibrary);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mVideoLibrary != null) {
            deliverResult(mVideoLibrary);
        }

        // Reloads when content changed since the last start or nothing is cached.
        if (takeContentChanged() || mVideoLibrary == null) {
            forceLoad();
        }
    }
}

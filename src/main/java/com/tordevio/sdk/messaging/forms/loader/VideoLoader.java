package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.dao.VideoDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Loads a Video from the local database.
 */
public class VideoLoader extends AsyncTaskLoader<Video> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;
    protected VideoDao mDao;
    protected String mHandle;
    protected Video mVideo;

    /**
     * Request a new VideoLoader be created.
     *
     * @param app     Your Application as an InjectingApplication
     * @param videoUuid The video's string identifier
     */
    public VideoLoader(InjectingApplication app, String videoUuid) {
        super(app);
        // Injection must run before mSession is used on the next line.
        app.getObjectGraph().inject(this);
        mDao = mSession.getVideoDao();
        mHandle = videoUuid;
    }

    @Override
    public Video loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved video from the database for: " + mHandle);
        if (mHandle == null) {
            // We want to give back null to indicate that there isn't a video
            return null;
        }

        // take the video from the database, only show active videos
        QueryBuilder<Video> qb = mDao.queryBuilder();
        // Only active rows; unique() returns null on no match and throws if several rows share the
        // uuid.
        qb.where(qb.and(VideoDao.Properties.Uuid.eq(mHandle), VideoDao.Properties.Active.eq(true)));
        qb.orderDesc(VideoDao.Properties.CreatedAt);
        return qb.unique();
    }

    @Override
    public void deliverResult(Video video) {
        Log.d("eleos-mob-sdk.messaging", "Read video.");
        // Until the first sync, null is delivered regardless of what the query found.
        if (ConversationManager.hasEverSynced(getContext(), mConfig)) {
            mVideo = video;
        } else {
            mVideo = null;
        }

        if (isStarted()) {
            super.deliverResult(mVideo);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mVideo != null) {
            deliverResult(mVideo);
        }

        // A null cache, from a null handle, no match or no sync yet, means each start queries
        // again.
        if (takeContentChanged() || mVideo == null) {
            forceLoad();
        }
    }
}

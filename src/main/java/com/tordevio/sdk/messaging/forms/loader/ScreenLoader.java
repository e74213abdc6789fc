package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.dao.ScreenDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Loads a Screen from the local database.
 */
public class ScreenLoader extends AsyncTaskLoader<Screen> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;
    protected ScreenDao mDao;
    protected String mCode;
    protected Screen mScreen;

    /**
     * Request a new ScreenLoader be created.
     *
     * @param app     Your Application as an InjectingApplication
     * @param code    The screen's string identifier
     */
    public ScreenLoader(InjectingApplication app, String code) {
        super(app);
        // Fields are injected here, so mSession is null until this call and must not be read
        // before it.
        app.getObjectGraph().inject(this);
        mDao = mSession.getScreenDao();
        mCode = code;
    }

    @Override
    public Screen loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved screen from the database for: " + mCode);
        // take the screen from the database, only show active screens
        QueryBuilder<Screen> qb = mDao.queryBuilder();
        // Only active rows whose code matches; unique() yields null when none match, and the
        // limit keeps only the newest when more than one does.
        qb.where(qb.and(ScreenDao.Properties.Code.eq(mCode), ScreenDao.Properties.Active.eq(true)));
        qb.orderDesc(ScreenDao.Properties.CreatedAt);
        qb.limit(1);
        return qb.unique();
    }

    @Override
    public void deliverResult(Screen screen) {
        Log.d("eleos-mob-sdk.messaging", "Read screen.");
        // Until the first sync, any stored screen is withheld and null is delivered instead.
        if (ConversationManager.hasEverSynced(getContext(), mConfig)) {
            mScreen = screen;
        } else {
            mScreen = null;
        }

        if (isStarted()) {
            super.deliverResult(mScreen);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mScreen != null) {
            deliverResult(mScreen);
        }

        // A null cache, including one forced by the sync check, makes every start query again.
        if (takeContentChanged() || mScreen == null) {
            forceLoad();
        }
    }
}

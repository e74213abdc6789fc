/*
 * Loads the route preferences for one load reference in the background. The constructor injects
 * the session and config, then keeps the RoutePreferenceDao and the load id. loadInBackground
 * returns the preferences that are not deleted, or an empty list on error. deliverResult and
 * onStartLoading share mPreferences to deliver cached results again and to decide when a fresh
 * query is needed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.messaging.dao.RoutePreferenceDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class RoutePreferencesLoader extends AsyncTaskLoader<List<RoutePreference>> {
    private static final String LOG_TAG = RoutePreferencesLoader.class.getName();

    @Inject
    protected IConfig mConfig;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    protected RoutePreferenceDao mDao;

    protected List<RoutePreference> mPreferences;
    protected String mLoadId;

    public RoutePreferencesLoader(InjectingApplication application, String loadId) {
        super(application);
        application.getObjectGraph().inject(this);

        mDao = mSession.getRoutePreferenceDao();
        mLoadId = loadId;
    }

    @Override
    public List<RoutePreference> loadInBackground() {
        Log.d(LOG_TAG, "Reading route preferences from the database...");
        try {
            QueryBuilder<RoutePreference> builder = mDao.queryBuilder();

            // Both conditions must hold: LoadReference equals mLoadId, and the raw column
            // condition DeletedAt IS NULL excludes rows marked deleted.
            return builder
                    .where(builder.and(
                            RoutePreferenceDao.Properties.LoadReference.eq(mLoadId),
                            new WhereCondition.StringCondition(RoutePreferenceDao.Properties.DeletedAt.columnName + " IS NULL")))
                    .list();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading route preferences: " + e.getMessage());
            // Errors are logged and replaced with an empty list, so deliverResult always gets a
            // list.
            return new ArrayList<RoutePreference>();
        }
    }

    @Override
    public void deliverResult(List<RoutePreference> prefs) {
        Log.d(LOG_TAG, "Read " + prefs.size() + " route preferences.");

        // An empty list before the first sync caches null rather than the list, so the next start
        // queries again. After a sync, an empty list counts as a real result.
        if (ConversationManager.hasEverSynced(getContext(), mConfig) || !prefs.isEmpty()) {
            mPreferences = prefs;
        } else {
            mPreferences = null;
        }

        if (isStarted()) {
            super.deliverResult(mPreferences);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mPreferences != null) {
            deliverResult(mPreferences);
        }

        // Reloads when a content change was flagged or when the cache is null, including the
        // pre-sync empty case.
        if (takeContentChanged() || mPreferences == null) {
            forceLoad();
        }
    }

}

package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.TodoCompletion;
import com.tordevio.sdk.messaging.dao.TodoCompletionDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/*
 * Loads TodoCompletions from the local database.
 */
public class TodoCompletionsLoader extends AsyncTaskLoader<List<TodoCompletion>> {
    @Inject @Named("messaging-session") protected DaoSession mSession;
    @Inject protected IConfig mConfig;
    protected TodoCompletionDao mDao;
    protected List<TodoCompletion> mCompletions;

    public TodoCompletionsLoader(InjectingApplication app) {
        super(app);

        app.getObjectGraph().inject(this);

        mDao = mSession.getTodoCompletionDao();
    }

    @Override
    public List<TodoCompletion> loadInBackground() {
        // No filter or order is applied, so all rows come back, and an empty table gives an empty
        // list.
        return mDao.queryBuilder().list();
    }

    @Override
    public void deliverResult(List<TodoCompletion> completions) {
        Log.d("eleos-mob-sdk.messaging", "Read " + completions.size() + " TodoCompletions.");
        // An empty list before the first sync counts as no data and is cached as null, so the next
        // start forces another load. A non-empty list is kept even if no sync has happened yet.
        if (ConversationManager.hasEverSynced(getContext(), mConfig) || !completions.isEmpty()) {
            mCompletions = completions;
        } else {
            mCompletions = null;
        }

        if (isStarted()) {
            super.deliverResult(mCompletions);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCompletions != null) {
            deliverResult(mCompletions);
        }

        // A cached list was already redelivered above; a reload still runs if content changed or
        // nothing is cached.
        if (takeContentChanged() || mCompletions == null) {
            forceLoad();
        }
    }

}

package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.ConversationDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Loads active conversations that still have a transaction not marked deleted. They are ordered by
 * newest last transaction, with uuid descending as the tie-breaker.
 */
public class ConversationsLoader extends AsyncTaskLoader<List<Conversation>> {
  private static final String LOG_TAG = ConversationsLoader.class.getName();

  @Inject @Named("messaging-session") protected DaoSession mSession;
  @Inject protected IConfig mConfig;

  protected ConversationDao mDao;
  protected List<Conversation> mConversations;

  public ConversationsLoader(InjectingApplication app) {
    super(app);
    app.getObjectGraph().inject(this);
    mDao = mSession.getConversationDao();
  }

  @Override
  public List<Conversation> loadInBackground() {
    Log.d(LOG_TAG, "Reading saved conversations from the database...");

    List<Conversation> list;
    try {
      // T is greenDAO's alias for the conversation table in the generated query, so the raw EXISTS
      // subquery matches each row's _ID through it.
      QueryBuilder<Conversation> qb = mDao.queryBuilder();
      // Only active conversations that still have at least one transaction which isn't deleted
      list = qb.where(qb.and(new WhereCondition.StringCondition(
                      "EXISTS(SELECT _ID FROM TX WHERE " +
                          TxDao.Properties.ConversationId.columnName +
                          " = T._ID AND " +
                          TxDao.Properties.DeletedAt.columnName +
                          " IS NULL)"),
                  ConversationDao.Properties.Active.eq(true)))
              .orderDesc(ConversationDao.Properties.LastTransactionAt, ConversationDao.Properties.Uuid)
              .list();
    } catch (Exception e) {
      // Any query failure becomes an empty list. deliverResult treats that like no rows, so before
      // the first sync it turns into null and triggers a reload.
      Log.e(LOG_TAG, "Error loading conversations: " + e.getMessage());
      list = new ArrayList<Conversation>();
    }

    return list;
  }

  @Override
  public void deliverResult(List<Conversation> data) {
    Log.d(LOG_TAG, "Read " + data.size() + " conversations.");

    // Before the first sync, an empty list is stored as null so the next start reloads instead of
    // showing an empty screen. Non-empty data is kept regardless.
    if (ConversationManager.hasEverSynced(getContext(), mConfig) || !data.isEmpty()) {
      mConversations = data;
    } else {
      // The sync hasn't happened yet, so we can't make an informed decision to display DB conversations.
      // A loader can be reset, but not stopped, so we should be resilient to being called when the
      // loader is not started.
      mConversations = null;
    }

    if (isStarted()) {
      super.deliverResult(mConversations);
    }
  }

  @Override
  protected void onStartLoading() {
    // First do a configuration change check. If data exists, deliver it.
    if (mConversations != null) {
      deliverResult(mConversations);
    }

    // takeContentChanged runs first, so a pending change is consumed even when the null check
    // already forces a load.
    if (takeContentChanged() || mConversations == null) {
      forceLoad();
    }
  }

}

/*
 * Loads one active Conversation in the background, found either directly by its id or through the
 * active transaction that carries a given uuid. Each constructor sets only one of the two keys,
 * and loadInBackground picks its lookup from whichever key is set. deliverResult caches the
 * result, null included, and onStartLoading redelivers that cache.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.dao.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationLoader extends AsyncTaskLoader<Conversation> {

  private static final String LOG_TAG = ConversationLoader.class.getName();

  @Inject @Named("messaging-session") protected DaoSession mSession;
  @Inject protected IConfig mConfig;

  protected Long mConversationId;
  protected String mTransactionUuid;
  protected Conversation mConversation;

  public ConversationLoader(InjectingApplication app, long id) {
    super(app);
    app.getObjectGraph().inject(this);
    mConversationId = id;
  }


  public ConversationLoader(InjectingApplication app, String transactionUuid) {
    super(app);
    app.getObjectGraph().inject(this);
    mTransactionUuid = transactionUuid;
  }

  @Override
  public Conversation loadInBackground() {
    Log.d(LOG_TAG, "Reading saved conversation from the database... ");

    // An id of 0 counts as unset and falls through to the uuid branch. After the id constructor
    // with 0 the uuid is still null, so the load returns null.
    if (mConversationId != null && mConversationId != 0) {
      Conversation conversation = mSession.getConversationDao().load(mConversationId);

      if (conversation != null && conversation.getActive()) {
        return conversation;
      }

    } else if (mTransactionUuid != null) {

      QueryBuilder<Tx> qb = mSession.getTxDao().queryBuilder();
      // unique() expects at most one active transaction with this uuid.
      Tx txLoadConvo = qb.where(qb.and(TxDao.Properties.Uuid.eq(mTransactionUuid), TxDao.Properties.Active.eq(true)))
        .unique();

      // The transaction only leads to a result if its conversation exists and is itself active.
      if (txLoadConvo != null && txLoadConvo.getConversation() != null && txLoadConvo.getConversation().getActive()) {
        return txLoadConvo.getConversation();
      }
    }

    return null;
  }

  @Override
  public void deliverResult(Conversation data) {

    Log.d(LOG_TAG, "Loaded conversation id=" + mConversationId + " (or transactionUuid=" + mTransactionUuid + ")");

    // Null is cached as well, so a missing conversation leaves mConversation null and makes the
    // next onStartLoading load again.
    mConversation = data;

    if (isStarted()) {
      super.deliverResult(mConversation);
    }
  }

  @Override
  protected void onStartLoading() {
    // First do a configuration change check. If data exists, deliver it.
    if (mConversation != null) {
      deliverResult(mConversation);
    }

    if (takeContentChanged() || mConversation == null) {
      forceLoad();
    }
  }

}

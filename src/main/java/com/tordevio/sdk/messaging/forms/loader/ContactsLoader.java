/*
 * Loads the active contacts marked to display when sending, ordered by name, on a background
 * thread and caches them for redelivery. deliverResult checks whether a sync has ever happened to
 * decide if an empty result counts as real data. onStartLoading redelivers the cache and reloads
 * when content changed or nothing is cached.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.messaging.dao.ContactDao;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ContactsLoader extends AsyncTaskLoader<List<Contact>> {

  @Inject @Named("messaging-session") protected DaoSession mSession;
  @Inject protected IConfig mConfig;

  protected ContactDao mDao;
  protected List<Contact> mContacts;

  public ContactsLoader(InjectingApplication context) {
    super(context);
    // Injection has to run before the next line reads mSession, which is still null until then.
    context.getObjectGraph().inject(this);
    mDao = mSession.getContactDao();
  }

  @Override
  public List<Contact> loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading saved contacts from the database...");

    QueryBuilder<Contact> qb = mDao.queryBuilder();
    List<Contact> list = qb.where(qb.and(ContactDao.Properties.Active.eq(true),
            ContactDao.Properties.DisplayWhenSending.eq(true)))
        .orderAsc(ContactDao.Properties.Name)
        .list();

    return list;
  }

  @Override
  public void deliverResult(List<Contact> data) {
    Log.d("eleos-mob-sdk.messaging", "Read " + data.size() + " contacts.");

    // An empty list is kept only once a sync has run. For example, a fresh install with 0 saved
    // contacts and no sync caches null, so callers receive null rather than an empty list, and the
    // next start loads again.
    if (ConversationManager.hasEverSynced(getContext(), mConfig) || !data.isEmpty()) {
      mContacts = data;
    } else {
      // The sync hasn't happened yet, so we can't make an informed decision to display DB contacts.
      // A loader can be reset, but not stopped, so we should be resilient to being called when the
      // loader is not started.
      mContacts = null;
    }

    if (isStarted()) {
      super.deliverResult(mContacts);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mContacts != null) {
      deliverResult(mContacts);
    }

    // A null cache forces a reload on every start until a result is kept.
    if (takeContentChanged() || mContacts == null) {
      forceLoad();
    }
  }

}

/*
 * Loads contacts through the host activity's loader manager whenever refresh is called, keeps the
 * last list in mContacts and passes it to the activity's Callbacks. The fragment is retained
 * across activity recreation. mCallbacks points to the attached activity and falls back to a no-op
 * instance on detach. Completion is reported only when a non-null list arrives; the no-argument
 * onLoadComplete is never called here.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Contact;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * Headless, retained fragment that loads contacts through CONTACTS_LOADER_ID and reports to the attached
 * activity.
 */
public class LoadContactsTaskFragment extends InjectingFragment
  implements LoaderManager.LoaderCallbacks {

  public interface Callbacks {
    public void onLoadComplete();
    public void onLoadComplete(List<Contact> mContacts);
  }

  /**
   * Used while detached, so a load that finishes between activities is dropped instead of
   * dereferencing null.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    public void onLoadComplete() {
    }

    public void onLoadComplete(List<Contact> mContacts) {
    }
  };

  @Inject
  protected IConfig mConfig;

  @Inject
  protected ConversationManager mConversationManager;

  protected Callbacks mCallbacks = sDummyCallbacks;

  protected List<Contact> mContacts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining keeps mContacts when the activity is recreated.
    setRetainInstance(true);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // An activity without Callbacks fails on attach rather than when the load finishes.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    mCallbacks = sDummyCallbacks;
  }

  public void refresh() {
    // Skipped while detached. Otherwise restartLoader discards any current load and starts a new
    // one through onCreateLoader.
    if (getActivity() != null) {
      Log.d(mConfig.getTag(), "Starting contact loader");
      getActivity().getSupportLoaderManager().restartLoader(Application.CONTACTS_LOADER_ID, null, this);
    }
  }

  public List<Contact> getContacts() {
    return mContacts;
  }

  @Override
  public AsyncTaskLoader<List<Contact>> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case Application.CONTACTS_LOADER_ID: {
        Log.d(mConfig.getTag(), "Initialized LoadContactsTaskFragment loader");
        return mConversationManager.createContactsLoader();
      }
    }
    // Ids other than the contacts loader get no loader.
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    switch (loader.getId()) {
      case Application.CONTACTS_LOADER_ID: {
        Log.d(mConfig.getTag(), "LoadContactsTaskFragment loader finished;");
        mContacts = (List<Contact>) data;
        break;
      }
    }

    // A null result sends no callback, so the activity gets no completion signal for it.
    if (mContacts != null) {
      mCallbacks.onLoadComplete(mContacts);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }
}

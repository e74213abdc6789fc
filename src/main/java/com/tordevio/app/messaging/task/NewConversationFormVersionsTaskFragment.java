/*
 * Loads the list of form versions offered for new conversations through a ConversationManager
 * loader and hands each result to the host activity's Callbacks. No load begins on creation: a
 * caller must call refresh while an activity is attached. Each finished load replaces
 * mFormVersions and is forwarded, null included. While no activity is attached, the no-op
 * callbacks swallow results.
 */
package com.tordevio.app.messaging.task;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.List;

import javax.inject.Inject;

public class NewConversationFormVersionsTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {
  @Inject protected IConfig mConfig;
  @Inject protected ConversationManager mConversationManager;

  protected List<FormVersion> mFormVersions;

  /**
   * The no-op default is restored in onDetach, so a load that finishes between activities does not
   * reach a host that is gone.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;
  public interface Callbacks {
    void onFormVersionsLoadComplete(List<FormVersion> aFormVersions);
  }
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onFormVersionsLoadComplete(
        List<FormVersion> aFormVersions) {
    }
  };

  @Override
  public void onCreate(Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    // Retention keeps mFormVersions across activity recreation, so getFormVersions can answer
    // before a new load finishes.
    setRetainInstance(true);
  }

  @Override
  public void onAttach(Activity aActivity) {
    super.onAttach(aActivity);
    if (!(aActivity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    mCallbacks = (Callbacks) aActivity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sDummyCallbacks;
  }

  public void refresh() {
    if (this.getActivity() != null) {
      // restartLoader discards any existing loader with this ID, so each refresh queries again;
      // without an activity the call does nothing.
      this.getActivity().getSupportLoaderManager().restartLoader(
          Application.NEW_CONVO_FORM_VERSIONS_LOADER_ID, null, this);
    }
  }

  public List<FormVersion> getFormVersions() {
    return mFormVersions;
  }

  @SuppressWarnings("unchecked")
  @Override
  public AsyncTaskLoader<List<FormVersion>> onCreateLoader(
      int aId, Bundle aArgs) {
    if (aId != Application.NEW_CONVO_FORM_VERSIONS_LOADER_ID) {
      // Other loader IDs are not handled here and get no loader.
      return null;
    }

    return mConversationManager.createNewConversationFormVersionsLoader(true);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader aLoader, Object aData) {
    if (Application.NEW_CONVO_FORM_VERSIONS_LOADER_ID == aLoader.getId()) {
      // The cast is unchecked; it relies on the loader from onCreateLoader producing a
      // List<FormVersion>.
      mFormVersions = (List<FormVersion>) aData;
      mCallbacks.onFormVersionsLoadComplete(mFormVersions);
    }
  }

  @Override
  public void onLoaderReset(Loader aLoader) {
  }
}

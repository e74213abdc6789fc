/*
 * Loads the full conversation list through the host activity's loader manager and passes results
 * to the activity through Callbacks. The fragment is retained across activity recreation, so
 * mConversations survives. mCallbacks switches between the attached activity and a no-op instance
 * on attach and detach. While resumed it is registered on the EventBus. A conversations-changed
 * event restarts the loader, and an unchanged event reports completion without a list.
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
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Headless, retained fragment that loads all conversations through ALL_CONVERSATIONS_LOADER_ID and reports to the
 * attached activity.
 */
public class AllConversationsTaskFragment extends InjectingFragment
  implements LoaderManager.LoaderCallbacks {

  public interface Callbacks {
    public void onLoadComplete();
    public void onLoadComplete(List<Conversation> result);
  }

  /**
   * The no-op instance lets loader and event results that arrive while no activity is attached be
   * dropped without a null check.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onLoadComplete(List<Conversation> result) {
    }
  };

  @Inject
  protected IConfig mConfig;

  @Inject
  protected ConversationManager mConversationManager;

  @Inject
  protected EventBus mEventBus;

  protected Callbacks mCallbacks = sDummyCallbacks;

  protected List<Conversation> mConversations;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining keeps mConversations and the injected fields when the activity is recreated.
    setRetainInstance(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so events posted while paused are not delivered here.
    // EventBus calls the onEventMainThread handlers on the main thread.
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Attaching to an activity without Callbacks fails at once instead of at the first result.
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

  public void sync() {
    Log.d(mConfig.getTag(), "Starting conversation manager sync");
    mConversationManager.sync(true);
  }

  public void refresh() {
    // When detached, getActivity is null and the refresh is skipped. restartLoader drops any
    // running load and creates a new one through onCreateLoader.
    if (getActivity() != null) {
      getActivity().getSupportLoaderManager().restartLoader(Application.ALL_CONVERSATIONS_LOADER_ID, null, this);
    }
  }

  public List<Conversation> getConversations() {
    return mConversations;
  }

  public void onEventMainThread(ConversationsChangedEvent event) {
    refresh();
  }

  public void onEventMainThread(ConversationsUnchangedEvent event) {
    mCallbacks.onLoadComplete();
  }

  @Override
  public AsyncTaskLoader<List<Conversation>> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case Application.ALL_CONVERSATIONS_LOADER_ID: {
        return mConversationManager.createAllConversationsLoader();
      }
    }
    // Any id other than the conversations loader gets no loader.
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    switch (loader.getId()) {
      case Application.ALL_CONVERSATIONS_LOADER_ID: {
        mConversations = (List<Conversation>) data;
        break;
      }
    }

    // A null result, or a loader with another id before any list exists, reports completion
    // without a list.
    if (mConversations != null) {
      mCallbacks.onLoadComplete(mConversations);
    } else {
      mCallbacks.onLoadComplete();
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }
}

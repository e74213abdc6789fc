/*
 * Loads one Conversation, keyed either by a numeric id or by a transaction UUID taken from its
 * arguments, through a ConversationManager loader, and reports the result to the host activity.
 * Nothing loads on creation: callers use refresh to load or sync to ask the manager for new data.
 * While the fragment is resumed, a ConversationsChangedEvent restarts the loader and a
 * ConversationsUnchangedEvent reports the no-argument onLoadComplete. Callbacks fall back to a
 * no-op set while detached.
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

import javax.inject.Inject;

/**
 * A retained fragment that can be used to load a single conversation.
 */
public class OneConversationTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {
  protected final static String ARG_CONVO_ID = "ARG_CONVO_ID";
  protected final static String ARG_TRANSACTION_UUID = "ARG_TRANSACTION_UUID";

  @Inject protected IConfig mConfig;
  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;

  /**
   * A null id means the loader is keyed by mTransactionUuid instead.
   */
  protected Long mConversationId = null;
  protected String mTransactionUuid = null;
  protected Conversation mConversation;

  protected Callbacks mCallbacks = sDummyCallbacks;
  public interface Callbacks {
    void onLoadComplete(Conversation aConversation);
    void onLoadFailure();
    void onLoadComplete();
  }
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onLoadComplete(Conversation aConversation) {
    }
    @Override
    public void onLoadFailure() {
    }
    @Override
    public void onLoadComplete() {
    }
  };

  /**
   * Create a new instance of OneConversationTaskFragment. You *must* do this
   * rather than calling new!
   */
  public static OneConversationTaskFragment newInstance(long aConvoId) {
    OneConversationTaskFragment ofcf = new OneConversationTaskFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_CONVO_ID, aConvoId);
    ofcf.setArguments(args);
    return ofcf;
  }

  /**
   * Create a new instance of OneConversationTaskFragment. You *must* do this
   * rather than calling new!
   */
  public static OneConversationTaskFragment newInstance(String aTransactionUuid) {
    OneConversationTaskFragment ofcf = new OneConversationTaskFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TRANSACTION_UUID, aTransactionUuid);
    ofcf.setArguments(args);
    return ofcf;
  }

  @Override
  public void onCreate(Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    setRetainInstance(true);

    if (this.getArguments() != null) {
      // The id takes precedence; when it is absent the UUID is read, and getString yields null if
      // that key is missing too.
      if (this.getArguments().containsKey(ARG_CONVO_ID)) {
        mConversationId = this.getArguments().getLong(ARG_CONVO_ID);
      } else {
        mTransactionUuid = this.getArguments().getString(ARG_TRANSACTION_UUID);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration spans only onResume to onPause, so events posted while the fragment is paused
    // are missed and no reload follows them.
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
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

  public void sync() {
    // Nothing is reloaded here directly; a reload happens only when a ConversationsChangedEvent
    // arrives.
    mConversationManager.sync(false);
  }

  public void refresh() {
    if (this.getActivity() != null) {
      // restartLoader replaces any loader with this ID, so the conversation is read again; no args
      // are passed because the key lives in fields.
      this.getActivity().getSupportLoaderManager().restartLoader(
          Application.ONE_CONVERSATION_LOADER_ID, null, this);
    }
  }

  public Conversation getConversation() {
    return mConversation;
  }

  public void onEventMainThread(ConversationsChangedEvent aEvent) {
    this.refresh();
  }

  public void onEventMainThread(ConversationsUnchangedEvent aEvent) {
    // Calls the no-argument onLoadComplete, which carries no conversation, and leaves
    // mConversation as it is.
    mCallbacks.onLoadComplete();
  }

  @Override
  public AsyncTaskLoader<Conversation> onCreateLoader(int aId, Bundle aArgs) {
    if (aId != Application.ONE_CONVERSATION_LOADER_ID) {
      return null;
    }

    // The numeric id wins whenever it was given; otherwise the UUID overload is called, with null
    // if no UUID was supplied.
    if (mConversationId != null) {
      return mConversationManager.createOneConversationLoader(
          mConversationId.longValue());
    }

    return mConversationManager.createOneConversationLoader(mTransactionUuid);
  }

  @Override
  public void onLoadFinished(Loader aLoader, Object aData) {
    if (Application.ONE_CONVERSATION_LOADER_ID == aLoader.getId()) {
      Log.d(mConfig.getTag(), "OneConversationTaskFragment loader finished.");
      mConversation = (Conversation)aData;
    }
    // A null result reports onLoadFailure; otherwise the stored conversation goes to
    // onLoadComplete.
    if (null != mConversation) {
      mCallbacks.onLoadComplete(mConversation);
    } else {
      mCallbacks.onLoadFailure();
    }
  }

  @Override
  public void onLoaderReset(Loader aLoader) {
  }
}

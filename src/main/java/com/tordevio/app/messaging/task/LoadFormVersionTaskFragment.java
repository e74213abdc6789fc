/*
 * Loads one FormVersion by form code through a ConversationManager loader and reports the outcome
 * to the host activity through Callbacks. If the first load gives null, it starts a sync and
 * reloads when a SynchronizeSucceededEvent arrives; a second null ends in onNoSuchFormVersion.
 * SynchronizeFailedEvents are retried after a delay under a RetryPolicy until the policy gives up,
 * which ends in onSyncRetryLimitReached. The fragment must be made with newInstance, because
 * onCreate throws without ARG_FORM_CODE, and it stays on the event bus from onCreate to onDestroy.
 */
package com.tordevio.app.messaging.task;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.DefaultRetryPolicy;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.RetryPolicy;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class LoadFormVersionTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {
  protected final static String ARG_FORM_CODE = "ARG_FORM_CODE";

  @Inject protected IConfig mConfig;
  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;

  protected String mFormCode;
  protected FormVersion mFormVersion;
  /**
   * Set when the first load returns null, so the next null result ends in onNoSuchFormVersion
   * instead of another sync; nothing in this class clears it.
   */
  protected boolean mHasFirstLoadFailed = false;
  /**
   * One policy for the fragment's whole life, so retry counts add up over every
   * SynchronizeFailedEvent it receives; SYNC_RETRY_LIMIT is a compile-time constant, so using it
   * before its declaration is legal.
   */
  protected RetryPolicy mRetryPolicy = new DefaultRetryPolicy(0, SYNC_RETRY_LIMIT, 1);
  protected final static int SYNC_RETRY_LIMIT = 3;

  /**
   * Starts as, and returns to, the no-op sDummyCallbacks, so results that arrive while detached
   * are dropped instead of dereferencing null.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;
  public interface Callbacks {
    void onFormVersionLoadComplete(FormVersion fv);
    void onNoSuchFormVersion();
    void onSyncFailed();
    void onSyncRetryLimitReached();
  }
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onFormVersionLoadComplete(FormVersion fv) {
    }
    @Override
    public void onNoSuchFormVersion() {
    }
    @Override
    public void onSyncFailed() {
    }
    @Override
    public void onSyncRetryLimitReached() {
    }
  };

  /**
   * Create a new instance of LoadFormVersionTaskFragment. You *must* do this
   * rather than calling new!
   */
  public static LoadFormVersionTaskFragment newInstance(String formCode) {
    LoadFormVersionTaskFragment lfv = new LoadFormVersionTaskFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FORM_CODE, formCode);
    lfv.setArguments(args);
    return lfv;
  }

  @Override
  public void onCreate(Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);
    // Retention keeps mFormVersion, the failure flag and the retry policy across activity
    // recreation, and the bus registration made below lasts until onDestroy.
    setRetainInstance(true);
    if (this.getArguments() == null || !this.getArguments().containsKey(ARG_FORM_CODE)) {
      throw new IllegalArgumentException("LoadFormVersionTaskFragment requires an ARG_FORM_CODE");
    }
    mFormCode = this.getArguments().getString(ARG_FORM_CODE);
    mEventBus.register(this);
    // If the activity already exists, start a load now.
    if (this.getActivity() != null) {
      refresh();
    }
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

  @Override
  public void onDestroy() {
    mEventBus.unregister(this);
    super.onDestroy();
  }

  public void refresh(LoaderManager aLoaderManager) {
    Log.d(mConfig.getTag(), "Starting form version database loader");
    // restartLoader drops any loader with this ID and builds a new one through onCreateLoader, so
    // each refresh reads current data; no args are passed because the form code is held in
    // mFormCode.
    aLoaderManager.restartLoader(Application.FORM_VERSION_LOADER_ID, null, this);
  }

  public void refresh() {
    if (this.getActivity() != null) {
      // Without an attached activity there is no loader manager, so the call does nothing.
      this.refresh(this.getActivity().getSupportLoaderManager());
    }
  }

  public FormVersion getFormVersion() {
    return mFormVersion;
  }

  public void onEventMainThread(SynchronizeFailedEvent aEvent) {
    try {
      // retry is handed an OperationCanceledException; if an exception of that type comes out, the
      // catch below treats it as the retry limit being reached, and any other exception is only
      // logged.
      mRetryPolicy.retry(new OperationCanceledException());
      Log.d(mConfig.getTag(), "Sync failed; trying attempt #"
          + mRetryPolicy.getCurrentRetryCount() + " after "
          + mRetryPolicy.getCurrentTimeout() + " ms");
      // new Handler() binds to the calling thread's looper, which is the main thread here, so the
      // sync runs there after the policy's current timeout, and its outcome comes back as another
      // Synchronize event.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          mConversationManager.syncForeground(false);
        }
      }, (long)mRetryPolicy.getCurrentTimeout());
    } catch (Exception e) {
      if (e instanceof OperationCanceledException) {
        mCallbacks.onSyncRetryLimitReached();
      } else {
        Log.d(mConfig.getTag(), "Exception occurred while handling a sync failure: ", e);
      }
    }
  }

  public void onEventMainThread(SynchronizeSucceededEvent aEvent) {
    // Reloads after a sync; because the failure flag is already set, a form version that is still
    // missing now ends in onNoSuchFormVersion.
    this.refresh();
  }

  @Override
  public AsyncTaskLoader<FormVersion> onCreateLoader(int aId, Bundle aArgs) {
    if (aId != Application.FORM_VERSION_LOADER_ID) {
      // Loader IDs other than FORM_VERSION_LOADER_ID get no loader from this fragment.
      return null;
    }

    return mConversationManager.createFormVersionLoader(mFormCode);
  }

  @Override
  public void onLoadFinished(Loader aLoader, Object aData) {
    if (Application.FORM_VERSION_LOADER_ID == aLoader.getId()) {
      mFormVersion = (FormVersion) aData;

      if (mFormVersion != null) {
        mCallbacks.onFormVersionLoadComplete(mFormVersion);
      } else {
        if (!mHasFirstLoadFailed) {
          Log.d(mConfig.getTag(),
              "Initial load failed; starting sync");

          mHasFirstLoadFailed = true;
          mConversationManager.sync(false);
        } else {
          Log.d(mConfig.getTag(),
              "Second load failed; giving up");
          mCallbacks.onNoSuchFormVersion();
        }
      }
    }
  }

  @Override
  public void onLoaderReset(Loader aLoader) {
  }
}

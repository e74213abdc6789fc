/*
 * A retained fragment that reads loads and rescan requests through two loaders and passes both
 * lists to the host activity. On first creation it asks both managers to synchronize and starts
 * the loaders. While the fragment is resumed, list-changed events on the EventBus restart the
 * loaders. onLoadFinished stores each result in its own field. It calls Callbacks.onLoadComplete
 * whenever loads are available, and uses an empty request list if requests have not arrived yet.
 * The optional active flag taken from the arguments is passed only to the load loader.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LoadTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks {
  private static final String LOG_TAG = LoadTaskFragment.class.getName();

  /**
   * Used as the key both in the fragment arguments and in the bundle given to the loaders.
   */
  protected static final String ARG_ACTIVE = "ARG_ACTIVE";

  @Inject protected IConfig mConfig;

  @Inject protected LoadManager mLoadManager;

  @Inject protected RescanManager mRescanManager;

  @Inject protected EventBus mEventBus;

  protected List<Load> mLoads;
  protected List<RescanRequest> mRequests;
  /**
   * Stays null when the fragment has no arguments, which tells onCreateLoader to create the
   * unfiltered loader; if arguments exist without the key, it defaults to true.
   */
  protected Boolean mActiveLoads;

  protected Callbacks mCallbacks = sDummyCallbacks;

  /* Track whether the loaded result hides non-active loads */
  protected boolean mIsHidingNonActiveLoads = false;

  /**
   * No arguments are set, so mActiveLoads stays null and loads are not filtered by the active
   * flag.
   */
  public static LoadTaskFragment newInstance() {
    return new LoadTaskFragment();
  }

  public static LoadTaskFragment newInstance(boolean active) {
    LoadTaskFragment fragment = new LoadTaskFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_ACTIVE, active);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    if (getArguments() != null) {
      mActiveLoads = getArguments().getBoolean(ARG_ACTIVE, true);
    }

    // Runs only when not restoring from saved state; a retained instance does not receive onCreate
    // again after a configuration change.
    if (savedInstanceState == null) {
      Log.d(LOG_TAG, "Starting load manager sync");
      mRescanManager.synchronize();
      mLoadManager.synchronize();
      refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Event handlers receive events only between onResume and onPause.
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

  /**
   * Only starts synchronization; the loaders are restarted later, when the list-changed events
   * arrive while the fragment is resumed.
   */
  public void refetch() {
    // Get the newest data on reload
    mRescanManager.synchronize();
    mLoadManager.synchronize();
  }

  public void refresh() {
    // Does nothing when the fragment is not attached to an activity.
    if (getActivity() != null) {
      Log.d(LOG_TAG, "Starting load database loader");
      Bundle args = null;
      if (mActiveLoads != null) {
        args = new Bundle();
        args.putBoolean(ARG_ACTIVE, mActiveLoads);
      }
      // LOAD_LOADER_ID reads loads and RESCAN_LOADER_ID reads rescan requests; onCreateLoader and
      // onLoadFinished match these ids. Restarting drops earlier results so fresh data is read.
      getActivity().getSupportLoaderManager().restartLoader(Application.LOAD_LOADER_ID, args, this);
      getActivity().getSupportLoaderManager().restartLoader(Application.RESCAN_LOADER_ID, args, this);
    }
  }

  public List<Load> getLoads() {
    return mLoads;
  }

  public List<RescanRequest> getRescanRequests() {
    return mRequests;
  }

  /**
   * The EventBus delivers events to methods named onEvent by the type of their parameter.
   */
  public void onEvent(LoadListChangedEvent event) {
    refresh();
  }

  public void onEvent(RescanRequestListChangedEvent event) {
    refresh();
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    switch (id) {
      case Application.LOAD_LOADER_ID:
        // Without args the load loader is created with no active filter; otherwise it uses the
        // stored flag.
        return (args == null)
            ? mLoadManager.createLoader(getActivity())
            : mLoadManager.createLoader(getActivity(), args.getBoolean(ARG_ACTIVE));
      case Application.RESCAN_LOADER_ID:
        return mRescanManager.createLoader(getActivity());
    }
    // An unknown id yields no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    if (Application.LOAD_LOADER_ID == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment load loader finished");
      LoadManager.LoaderResult results = (LoadManager.LoaderResult) data;
      mLoads = results.getLoads();
      mIsHidingNonActiveLoads = results.isHidingNonActiveLoads();
    } else if (Application.RESCAN_LOADER_ID == loader.getId()) {
      Log.d(LOG_TAG, "LoadTaskFragment rescan loader finished");
      mRequests = (List<RescanRequest>) data;
    }
    // Defaulting to an empty list lets the load result alone trigger the callback. If loads finish
    // first, the host gets the loads with an empty list, then gets a second call once the requests
    // arrive.
    if (mRequests == null) {
      mRequests = new ArrayList<>();
    }
    // mRequests cannot be null at this point, so only mLoads decides whether the host is called.
    if (mLoads != null && mRequests != null) {
      mCallbacks.onLoadComplete(mLoads, mRequests, mIsHidingNonActiveLoads);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {}

  public interface Callbacks {
    public void onLoadComplete(
        List<Load> loads, List<RescanRequest> requests, boolean hidingNonActiveLoads);
  }

  /**
   * No-op host, used before attach and after detach.
   */
  protected static Callbacks sDummyCallbacks =
      (loads, requests, hidingNonActiveLoads) -> {};
}

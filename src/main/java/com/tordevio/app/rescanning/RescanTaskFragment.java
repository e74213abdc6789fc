package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Headless, retained fragment that loads the saved rescan requests, all of them or those of one
 * load (ARG_LOAD_ID), and reloads them whenever a synchronization changes the list. The loader
 * delivers null while rescan requests have never been synchronized.
 */
public class RescanTaskFragment extends InjectingFragment
    implements LoaderManager.LoaderCallbacks<List<RescanRequest>> {
  public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

  public interface Callbacks {
    void onRescanRequestsLoaded(List<RescanRequest> rescanRequests);
  }

  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onRescanRequestsLoaded(List<RescanRequest> rescanRequests) {
    }
  };

  @Inject protected RescanManager mRescanManager;
  @Inject protected EventBus mEventBus;

  protected Callbacks mCallbacks = sDummyCallbacks;

  public static RescanTaskFragment newInstance(String loadId) {
    RescanTaskFragment fragment = new RescanTaskFragment();
    Bundle args = new Bundle();
    args.putString(ARG_LOAD_ID, loadId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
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

  @Override
  public void onResume() {
    super.onResume();
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  public void sync() {
    mRescanManager.synchronize();
  }

  public void refresh() {
    if (getActivity() != null) {
      getActivity().getSupportLoaderManager()
          .restartLoader(Application.RESCAN_LOADER_ID, null, this);
    }
  }

  public void onEventMainThread(RescanRequestListChangedEvent event) {
    refresh();
  }

  @Override
  public Loader<List<RescanRequest>> onCreateLoader(int id, Bundle args) {
    String loadId = getArguments() != null ? getArguments().getString(ARG_LOAD_ID) : null;
    return loadId != null ? mRescanManager.createLoader(getActivity(), loadId)
        : mRescanManager.createLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List<RescanRequest>> loader, List<RescanRequest> data) {
    mCallbacks.onRescanRequestsLoaded(data);
  }

  @Override
  public void onLoaderReset(Loader<List<RescanRequest>> loader) {
  }
}

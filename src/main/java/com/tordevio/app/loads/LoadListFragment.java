/*
 * Shows loads and rescan requests in a list, with a header row that can show a sync-error message.
 * Item clicks and pull-to-refresh go to the host activity through Callbacks. onAttach requires the
 * host to implement Callbacks, and onDetach swaps in a no-op so late events are dropped. Data
 * comes in through setLoads, which builds a LoadListAdapter and keeps the scroll state, or through
 * setFailed, which shows the error header and installs an empty list when no loads are shown yet.
 * The activated position is kept relative to the adapter, with the header excluded, and it is
 * saved across recreation.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanRequest;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LoadListFragment extends SwipeRefreshListFragment {
  private static final String LOG_TAG = LoadListFragment.class.getName();
  /**
   * Bundle key for the activated position; it is written only when a row is activated.
   */
  protected static final String STATE_ACTIVATED_POSITION = "activated_position";

  @Inject
  protected LoadManager mLoadManager;

  protected List<Load> mLoads;
  protected int mActivatedPosition = ListView.INVALID_POSITION;
  /**
   * Starts as a no-op, so clicks or refreshes before onAttach need no null checks.
   */
  protected Callbacks mCallbacks = sDummyCallbacks;
  /**
   * Passed to LoadListAdapter.fromLoads; only the three-argument setLoads changes it, and later
   * two-argument calls reuse the last value.
   */
  protected boolean mShowHistoryLink = false;
  protected View mHeader;
  /**
   * Kept so that onResume can redraw the error header with a fresh last-synced time.
   */
  protected boolean mFailed;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps mLoads, mFailed and the callbacks across configuration changes,
    // while its views are rebuilt.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Each view creation inflates a new header, because the old view tree is gone; it is inflated
    // with no parent and attached to the list in onViewCreated.
    mHeader = inflater.inflate(R.layout.header_sync_error, null);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Older ListView versions reject addHeaderView after setAdapter. A retained instance may
    // already have an adapter, so it is removed, the header is added, and the same adapter is put
    // back.
    if (getListView().getAdapter() == null) {
      getListView().addHeaderView(mHeader);
    } else {
      ListAdapter adapter = getListView().getAdapter();
      getListView().setAdapter(null);
      getListView().addHeaderView(mHeader);
      getListView().setAdapter(adapter);
    }

    // On tablets single choice mode keeps the tapped row highlighted; elsewhere the choice mode is
    // left as it was.
    if (getResources().getBoolean(R.bool.is_tablet)) setActivateOnItemClick(true);

    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
      mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
    }

    Application app = (Application) getContext().getApplicationContext();
    // Color.parseColor throws IllegalArgumentException if the tint string is not a colour it can
    // parse.
    mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(app.getTintColor()));
    setOnRefreshListener(
        () -> {
          Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
          // The spinner keeps running until the host answers with the three-argument setLoads or
          // with setFailed, since both call setRefreshing(false).
          mCallbacks.refetch();
        });

    getListView().setContentDescription(getActivity().getString(R.string.desc_load_list));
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
    // The manager is filled by injection, so it is checked before the header is rebuilt with its
    // last-synced time.
    if (mFailed && mLoadManager != null) {
      setFailed(mFailed, mLoadManager.getLastSynced());
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // Positions count header rows, so taps on a header are ignored; with one header, position 3
    // maps to adapter item 2.
    if (position < getListView().getHeaderViewsCount()) return;
    super.onListItemClick(listView, view, position, id);
    LoadListItem item =
        ((LoadListAdapter) getListAdapter()).getItem(position - getListView().getHeaderViewsCount());
    // Any item type other than LOAD and HISTORY_LINK is ignored.
    switch (item.getItemType()) {
      case LOAD:
        setActivatedPosition(item, position);
        mCallbacks.onItemSelected(item.getLoad().getId());
        break;
      case HISTORY_LINK:
        mCallbacks.onHistorySelected();
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Nothing is saved while no row is activated, and onViewCreated checks for the key before
    // reading it.
    if (mActivatedPosition != ListView.INVALID_POSITION) {
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
  }

  public void setActivateOnItemClick(boolean activateOnItemClick) {
    getListView()
        .setChoiceMode(
            activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
  }

  /** Sets the list of loads and rescan requests to display in the UI. */
  public void setLoads(List<Load> loads, List<RescanRequest> requests) {
    // The list state, including the scroll position, is captured before the adapter is replaced
    // and restored afterwards, so the list does not jump back to the top.
    Parcelable state = getListView().onSaveInstanceState();
    mLoads = loads;
    setListAdapter(LoadListAdapter.fromLoads(getActivity(), mLoads, requests, mShowHistoryLink));

    getListView().onRestoreInstanceState(state);
  }

  public void setLoads(List<Load> loads, List<RescanRequest> requests, boolean showHistoryLink) {
    // This overload ends any pull-to-refresh spinner and stores the history-link flag before
    // rebuilding the list.
    setRefreshing(false);
    mShowHistoryLink = showHistoryLink;
    setLoads(loads, requests);
  }

  public boolean hasLoads() {
    // Also true for an empty list, for example after setFailed has installed one.
    return mLoads != null;
  }

  public Load getLoadAt(int position) {
    // The position is relative to the ListView, with headers counted; null is returned for items
    // that are not loads, such as the history link.
    LoadListItem item = (LoadListItem) getListView().getItemAtPosition(position);
    switch (item.getItemType()) {
      case LOAD:
        return item.getLoad();
      default:
        return null;
    }
  }

  public void setFailed(boolean failed) {
    setFailed(failed, null);
  }

  public void setFailed(boolean failed, String lastSynced) {
    mFailed = failed;
    setRefreshing(false);
    if (failed) {
      if (lastSynced == null) {
        // A null time is shown as "Never" in the error message.
        lastSynced = "Never";
      }
      showHeader(getResources().getString(R.string.loads_sync_error_with_time, lastSynced));
      // When loads are already shown they stay visible under the error header; otherwise an empty
      // adapter gives the header a list to appear in.
      if (mLoads != null && !mLoads.isEmpty() && getListAdapter() != null) {
        return;
      }
      setLoads(new ArrayList<>(), new ArrayList<>());
    } else {
      hideHeader();
    }
  }

  protected void setActivatedPosition(LoadListItem item, int position) {
    setSelected(item.getLoad().getId());
    // Stored relative to the adapter, so it overrides the index that setSelected just wrote with
    // the same value.
    mActivatedPosition = position - getListView().getHeaderViewsCount();
  }

  public String getSelectedLoadId() {
    LoadListAdapter listAdapter = (LoadListAdapter) getListAdapter();
    // mActivatedPosition is an adapter index, so no header offset is applied; null is returned
    // when there is no adapter or no activated row.
    if (listAdapter != null && mActivatedPosition >= 0)
      return listAdapter.getItem(mActivatedPosition).getLoad().getId();
    return null;
  }

  public void setSelected(String loadId) {
    // A null id does nothing at all, not even a redraw.
    if (loadId == null) return;
    Log.d(LOG_TAG, "setSelected(): " + loadId);

    LoadListAdapter adapter = (LoadListAdapter) getListAdapter();
    int count = adapter.getCount();
    LoadListItem cursor;
    // A linear scan stops at the first LOAD item with a matching id; when nothing matches, the
    // adapter selection and mActivatedPosition stay unchanged.
    for (int i = 0; i < count; i++) {
      cursor = adapter.getItem(i);
      if (cursor != null
          && cursor.getItemType() == LoadListItem.ItemType.LOAD
          && cursor.getLoad().getId().equals(loadId)) {
        Log.d(LOG_TAG, "Found selection");
        adapter.setSelected(i);
        mActivatedPosition = i;
        break;
      }
    }
    // Runs whether or not a match was found, so the rows redraw with the current selection.
    adapter.notifyDataSetInvalidated();
  }

  protected void showHeader(String message) {
    // mHeader is null until onCreateView has run, and calls before that are ignored.
    if (mHeader != null) {
      TextView label = (TextView) mHeader.findViewById(R.id.label_error);
      label.setText(message);
      label.setVisibility(View.VISIBLE);
    }
  }

  protected void hideHeader() {
    if (mHeader != null) {
      TextView label = (TextView) mHeader.findViewById(R.id.label_error);
      // GONE, rather than INVISIBLE, means the empty header takes no space.
      label.setVisibility(View.GONE);
    }
  }

  public interface Callbacks {
    /** Callback for when an item has been selected. */
    public void onItemSelected(String id);

    public void onHistorySelected();

    public void refetch();
  }

  /**
   * Shared no-op host, used before attach and after detach.
   */
  protected static Callbacks sDummyCallbacks =
      new Callbacks() {
        @Override
        public void onItemSelected(String id) {}

        @Override
        public void onHistorySelected() {}

        @Override
        public void refetch() {}
      };
}

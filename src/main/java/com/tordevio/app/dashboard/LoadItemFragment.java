/*
 * Shows a dashboard card for the one load flagged as current, with its current stop, its action
 * buttons and per-status counts. A fresh onCreate starts a load sync, and each loadLoads call
 * restarts a loader whose result reaches updateView; sync events and finished workflow actions
 * feed the same view update. mCurrentLoad is the shared state: it decides whether the progress bar
 * shows, which load the click handlers open, and which load the result handler gets after another
 * screen returns. Action buttons show progress, an error or nothing, depending on how long ago an
 * action was triggered and when the last sync happened.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.LoadWorkActivity;
import com.tordevio.app.loads.StickerHandler;
import com.tordevio.app.loads.StopViewHelper;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.DashboardItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The loader callbacks are raw-typed, so onLoadFinished receives an Object that it casts to the
 * load manager's result type.
 */
public class LoadItemFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {
    private static final String LOG_TAG = LoadItemFragment.class.getName();
    /**
     * The loader id this fragment restarts and checks in both loader callbacks; other ids get no
     * loader and are ignored on finish.
     */
    protected static final int LOAD_LOADER_ID = 6;

    private ProgressBar mProgressBar;
    private FlowLayout mSummariesLayout;
    private View mLoadLayout;
    private View mStopLayout;
    private TextView mLoadMessage;
    private View mLoadMessageContainer;
    /**
     * Null until a loader result or a finished workflow action supplies a load; while null,
     * loadLoads shows the progress bar and a tap on the card opens no load.
     */
    private Load mCurrentLoad;
    private LayoutInflater mInflater;
    /**
     * Set when onCreate starts a sync and cleared by either sync event; while set, updateView
     * ignores a null load list instead of showing the sync error.
     */
    private boolean mSyncInProgress;
    private boolean mIsTablet;

    protected WorkflowResultHandler mResultHandler;

    private View mLoadActionContainer;
    private View mActionLayout;

    @Inject
    protected RescanManager mRescanManager;

    @Inject
    protected LoadManager mLoadManager;

    @Inject
    protected WorkflowManager mWorkflowManager;

    /**
     * Passes the dashboard item through the fragment arguments, which survive re-creation of the
     * fragment.
     */
    public static LoadItemFragment newInstance(DashboardItem dashboardItem) {
        LoadItemFragment fragment = new LoadItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Syncs only on first creation; a re-created fragment with saved state skips it, leaving
        // mSyncInProgress false so a null result shows the sync error.
        if (savedInstanceState == null) {
            Log.d(mConfig.getTag(), "Starting load manager sync");
            // Start synchronizing loads
            mSyncInProgress = true;
            mLoadManager.synchronize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_load, container, false);
        // Must come before the mRootView lookups below, which read the root stored here.
        setRootView(rootView);

        updateHeader(rootView);

        mIsTablet = getResources().getBoolean(R.bool.is_tablet);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.dashboard_load_progress);
        mLoadLayout = rootView.findViewById(R.id.layout_load);
        mStopLayout = rootView.findViewById(R.id.stop_layout);
        mSummariesLayout = (FlowLayout) rootView.findViewById(R.id.dashboard_load_summaries);
        mLoadMessage = (TextView) rootView.findViewById(R.id.dashboard_load_message);
        mLoadMessageContainer = rootView.findViewById(R.id.layout_load_message);
        // The load action buttons sit inside the layout switcher, the same view
        // handleLoadActionButtons looks up again.
        mActionLayout = mRootView.findViewById(R.id.layout_switcher).findViewById(R.id.load_action_layout);
        mLoadActionContainer = mRootView.findViewById(R.id.load_action_container);

        // A tap on the load card opens the load without a stop; the footer opens the plain load
        // list.
        mLoadLayout.setOnClickListener(view -> viewLoadDetail(view, null));
        rootView.findViewById(R.id.layout_dashboard_footer_action).setOnClickListener(
                view -> viewLoadList(view, null, null));

        // Built here because it needs the activity; onResume and onPause register and unregister
        // it, and onDestroy destroys it.
        mResultHandler = new WorkflowResultHandler(getActivity(), mLoadManager, mWorkflowManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mResultHandler.registerForEvents();

        // Restarts the loader on every resume so the card reflects loads changed on other screens.
        loadLoads();

        if (mCurrentLoad != null) {
            Log.d(LOG_TAG, "onResume(): "
                    + mCurrentLoad.getActionTriggered() + ", " + mCurrentLoad);
            Stop currentStop = mCurrentLoad.getCurrentStop();
            if (currentStop != null) {
                Log.d(LOG_TAG, "updateLoad for stop(): " + currentStop.getActionTriggered());
            }

            // Re-checks the cached load and stop buttons against the current time, so a progress
            // state whose wait time has passed turns into an error or clears.
            handleLoadActionButtons();
            handleStopActionButtons(currentStop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mResultHandler.unregisterForEvents();
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created, since the handler is built in onCreateView.
        if (mResultHandler != null) {
            mResultHandler.destroy();
        }
        super.onDestroy();
    }

    public void loadLoads() {
        // Show progress bar on the initial load...
        if (mCurrentLoad == null) {
            // Only the first load hides the content behind the progress bar; later refreshes keep
            // the shown load until the result arrives.
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadLayout.setVisibility(View.GONE);
            mLoadMessageContainer.setVisibility(View.GONE);
        }

        Bundle args = new Bundle();
        // restartLoader drops any earlier loader with this id, so onCreateLoader builds a fresh
        // query and onLoadFinished gets the new result.
        getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, args, this);
    }

    /**
     * Only stores the load and logs its trigger times; the views change only when updateView runs.
     */
    public void updateLoad(Load load) {
        Log.d(LOG_TAG, "updateLoad(): "
                + load.getActionTriggered() + ", " + load);

        mCurrentLoad = load;
        Stop currentStop = mCurrentLoad.getCurrentStop();
        if (currentStop != null) {
            Log.d(LOG_TAG, "updateLoad for stop(): " + currentStop.getActionTriggered());
        } else {
            Log.d(LOG_TAG, "updateLoad for stop: null");
        }
    }

    private void updateView(List<Load> loads) {
        // A null list while the first sync runs is not shown, so the progress bar stays until a
        // sync event restarts the loader.
        if ((loads == null) && mSyncInProgress) {
            return;
        }

        mProgressBar.setVisibility(View.GONE);

        if ((loads != null) && (loads.size() > 0)) {
            // The current load is picked from the list each time, replacing any earlier one, and
            // is null when none is flagged.
            mCurrentLoad = findCurrentLoad(loads);

            if (mCurrentLoad != null) {
                Log.d(LOG_TAG, "updated current load: : " + mCurrentLoad.getActionTriggered());
                populateCurrentLoad(mCurrentLoad);
                populateCurrentStop();
                mLoadLayout.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.current_indicator).setVisibility(View.VISIBLE);
                mLoadMessageContainer.setVisibility(View.GONE);
                StickerHandler.handleStickers(getActivity(), mCurrentLoad, mLoadLayout);
            } else {
                Log.d(LOG_TAG, "Current load not found.");
                // With loads present but none current, the card shows the no-current-load message
                // and hides the load, its actions and its stop.
                mLoadMessageContainer.setVisibility(View.VISIBLE);
                mLoadMessage.setText(getString(R.string.dashboard_msg_no_current_load));
                mRootView.findViewById(R.id.load_action_container).setVisibility(View.GONE);
                mRootView.findViewById(R.id.current_indicator).setVisibility(View.GONE);
                mLoadLayout.setVisibility(View.GONE);
                mActionLayout.setVisibility(View.GONE);
                mStopLayout.setVisibility(View.GONE);
            }
        } else if (loads != null) {
            Log.d(LOG_TAG, "No loads found.");
            mLoadLayout.setVisibility(View.GONE);
            mLoadMessage.setText(getString(R.string.dashboard_msg_no_current_load));
            mLoadMessageContainer.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.load_action_container).setVisibility(View.GONE);
            mActionLayout.setVisibility(View.GONE);
            mStopLayout.setVisibility(View.GONE);
        } else {
            // A null list after the sync has ended is shown as a sync error.
            mLoadLayout.setVisibility(View.GONE);
            mLoadMessage.setText(getString(R.string.dashboard_msg_sync_error));
            mLoadMessageContainer.setVisibility(View.VISIBLE);
        }

        // Summaries run on every path past the early return and hide themselves for a null or
        // empty list.
        updateSummaries(loads);
    }

    private void updateSummaries(List<Load> loads) {
        // Counts are shown only when the item defines status summaries and there is at least one
        // load.
        if ((mDashboardItem.getStatusSummaries() != null)
                && (mDashboardItem.getStatusSummaries().size() > 0)
                && (loads != null) && (loads.size() > 0)) {
            mSummariesLayout.setVisibility(View.VISIBLE);
            // Cleared first so repeated updates replace the counts rather than append more rows.
            mSummariesLayout.removeAllViews();

            // Add a view for each status
            Map<String, String> summaries = mDashboardItem.getStatusSummaries();
            // Each entry maps the shown label to the status value it counts, giving one row per
            // entry in the map's iteration order.
            for (String label : summaries.keySet()) {
                LinearLayout summaryLayout = (LinearLayout) mInflater.inflate(
                        R.layout.dashboard_summary, mSummariesLayout, false);
                ((TextView) summaryLayout.findViewById(R.id.dashboard_summary_count)).setText(
                        String.valueOf(countByStatus(loads, summaries.get(label))));
                ((TextView) summaryLayout.findViewById(R.id.dashboard_summary_label)).setText(label);
                mSummariesLayout.addView(summaryLayout);
            }
        } else {
            mSummariesLayout.setVisibility(View.GONE);
        }
    }

    /* Count the loads we have that match the status */
    private int countByStatus(List<Load> loads, String status) {
        int count = 0;
        for (Load load : loads) {
            // Matching ignores case: statuses in_transit, IN_TRANSIT and DELIVERED give a count of
            // 2 for the status In_Transit.
            if (load.getLoadStatus().equalsIgnoreCase(status)) {
                count++;
            }
        }
        return count;
    }

    private void populateCurrentLoad(Load load) {
        // The properties are JSON elements. A show-current-load value of false hides the whole
        // layout switcher and returns before any text or action buttons are set. A missing or
        // JSON-null value counts as showing.
        if (mDashboardItem.getProperties() != null
                && mDashboardItem.getProperties().get("show-current-load") != null
                && !mDashboardItem.getProperties().get("show-current-load").isJsonNull()
                && mDashboardItem.getProperties().get("show-current-load").getAsBoolean() == false) {
            mRootView.findViewById(R.id.layout_switcher).setVisibility(View.GONE);
            return;
        }

        // Each text below targets a view inside the load card.
        Presenter presenter = new Presenter(mLoadLayout);
        if (load.getCustomerName() != null) {
            presenter.setText(R.id.customer_name, load.getCustomerName());
        } else {
            presenter.hide(R.id.customer_name);
        }
        if (load.getShipper() != null) {
            presenter.setText(R.id.short_shipper, load.getShipper().getCityState());
        } else {
            presenter.hide(R.id.short_shipper);
        }
        if (load.getConsignee() != null) {
            presenter.setText(R.id.short_consignee, load.getConsignee().getCityState());
        } else {
            presenter.hide(R.id.short_consignee);
        }
        presenter.setText(R.id.load_number, load.getDisplayIdentifier());
        presenter.setText(R.id.status, load.getLoadStatusLabel());
        if (load.getDisplayIdentifierTitle() != null) {
            presenter.setText(R.id.display_identifier_title, load.getDisplayIdentifierTitle());
        }
        if (load.getLoadStatusTitle() != null) {
            presenter.setText(R.id.load_status_title, load.getLoadStatusTitle());
        }

        Stop currentStop = load.getCurrentStop();
        if (currentStop != null) {
            // The current stop's type label is used unless it is null or only whitespace, in which
            // case the raw stop type is shown.
            presenter.setText(R.id.pickup_title,
                    ( currentStop.getStopTypeLabel() != null && currentStop.getStopTypeLabel().trim().length() > 0 )
                    ? currentStop.getStopTypeLabel() : currentStop.getStopType());
        } else if (load.getPickupTitle() != null) {
            presenter.setText(R.id.pickup_title, load.getPickupTitle());
        } else {
            presenter.setText(R.id.pickup_title, getResources().getString(R.string.label_pickup));
        }

        // A non-null pickup title from the load replaces whatever title was chosen above.
        if (load.getPickupTitle() != null) {
            presenter.setText(R.id.pickup_title, load.getPickupTitle());
        }

        presenter.hide(R.id.rescan_request);
        String pickupTime = "";
        Date pickupDate;
        if ((load.getShipper() != null) && (load.getShipper().getTimeWindow() != null)
                && ((pickupDate = load.getShipper().getTimeWindow().getFrom()) != null)) {
            // Month and day without leading zeros, then 24-hour time, formatted in UTC whatever
            // the device zone; without a shipper time window the pickup text stays empty.
            SimpleDateFormat format = new SimpleDateFormat("M/d HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            pickupTime = format.format(pickupDate);
        }

        presenter.setText(R.id.pickup, pickupTime);

        if ((load.getActions() != null) && (load.getActions().length > 0)) {
            ((TableLayout) mActionLayout.findViewById(R.id.action_layout)).removeAllViews();
            // The action table is emptied first, so each refresh rebuilds the buttons instead of
            // adding a second set.
            List actions = Arrays.asList(load.getActions());
            ActionUtil.addActionButtons(getActivity(), mActionLayout, actions,
                    mResourceManager, load, null, 2);
            mLoadActionContainer.setVisibility(View.VISIBLE);
            mActionLayout.setVisibility(View.VISIBLE);
            // Runs after the buttons exist, so the progress or error state applies to the new
            // buttons.
            handleLoadActionButtons();
        } else {
            mLoadActionContainer.setVisibility(View.GONE);
            mActionLayout.setVisibility(View.GONE);
        }
    }

    private void populateCurrentStop() {
        Stop currentStop = mCurrentLoad.getCurrentStop();
        // By operator precedence the whole null-check chain is the condition, so show-current-stop
        // defaults to true when the properties, the key or its value are absent or JSON null.
        boolean showCurrentStop = mDashboardItem.getProperties() != null
               && mDashboardItem.getProperties().get("show-current-stop") != null
               && !mDashboardItem.getProperties().get("show-current-stop").isJsonNull() ?
               mDashboardItem.getProperties().get("show-current-stop").getAsBoolean() : true;
        if (currentStop != null && showCurrentStop) {
            Log.d(LOG_TAG, "Current stop: " + currentStop.getActionTriggered());
            mStopLayout.setVisibility(View.VISIBLE);
            StopViewHelper.displayStop(getActivity(), mResourceManager, mCurrentLoad, currentStop, mStopLayout);
            // The stop number only decides whether viewLoadDetail sets the scroll flag; its value
            // is not passed on.
            mStopLayout.setOnClickListener(view -> viewLoadDetail(view, currentStop.getStopNumber()));
            handleStopActionButtons(currentStop);
        } else {
            mStopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first non-null load whose current flag is set; null entries are skipped, and
     * null is returned when none match.
     */
    private Load findCurrentLoad(List<Load> loads) {
        for (Load load : loads) {
            if ((load != null) && load.getCurrent()) {
                return load;
            }
        }
        return null;
    }

    /**
     * Needs a non-null mCurrentLoad, which its callers here set first. With wait time W, a trigger
     * less than W ago shows progress. A trigger more than W ago shows an error if it is later than
     * the last sync; otherwise the trigger is cleared and progress hidden. No trigger, or an
     * elapsed time of exactly W, hides progress.
     */
    public void handleLoadActionButtons() {
        long now = System.currentTimeMillis();
        // Looked up afresh from the root; it is the same view as mActionLayout.
        View actionLayout = mRootView.findViewById(R.id.layout_switcher).findViewById(R.id.load_action_layout);
        if ((mCurrentLoad.getActionTriggered() != null)
                && ((now - mCurrentLoad.getActionTriggered().getTime()) < ActionUtil.ACTION_BUTTON_WAIT_TIME)) {
            // Action triggered in the timeout range, show the running state
            ActionUtil.showActionProgress(actionLayout);
        } else if ((mCurrentLoad.getActionTriggered() != null)
                && ((now - mCurrentLoad.getActionTriggered().getTime()) > ActionUtil.ACTION_BUTTON_WAIT_TIME)) {
            // Show an error if the action was triggered after the last sync
            Date lastSynced = LoadManager.getLastSynced(getActivity(), mConfig);
            // A missing last-sync time counts as expired, so the trigger is cleared.
            if (mCurrentLoad.getActionTriggered() != null && (lastSynced != null)
                    && mCurrentLoad.getActionTriggered().after(lastSynced)) {
                ActionUtil.showActionError(actionLayout);
            } else {
                // Action expired, clear it and hide the progress
                mCurrentLoad.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionLayout);
            }
        } else {
           ActionUtil.hideActionProgress(actionLayout);
        }
    }

    /**
     * Same timing rules as the load buttons, applied to the stop's own trigger time and the action
     * layout inside the stop view.
     */
    public void handleStopActionButtons(Stop stop) {
        if (stop == null) {
            Log.d(LOG_TAG, "handleStopActionButtons: Stop is null...");
            return;
        }

        Log.d(LOG_TAG, "handleStopActionButtons(): "
                + stop.getStopNumber() + ", " + stop.getActionTriggered());
        long now = System.currentTimeMillis();
        View actionLayout = mStopLayout.findViewById(R.id.stop_action_layout);
        if ((stop.getActionTriggered() != null)
                && ((now - stop.getActionTriggered().getTime())
                < ActionUtil.ACTION_BUTTON_WAIT_TIME)) {
            // Action triggered in the timeout range, show the running state
            ActionUtil.showActionProgress(actionLayout);
        } else if ((stop.getActionTriggered() != null)
                && ((now - stop.getActionTriggered().getTime())
                > ActionUtil.ACTION_BUTTON_WAIT_TIME)) {
            // Show an error if the action was triggered after the last sync
            Date lastSynced = LoadManager.getLastSynced(getActivity(), mConfig);
            // Clearing the trigger on the stop object means later checks see no pending action and
            // keep the buttons idle.
            if ((lastSynced != null) && stop.getActionTriggered().after(lastSynced)) {
                // Action triggered after the last sync, show error
                ActionUtil.showActionError(actionLayout);
            } else {
                // Action expired, clear it and hide the progress
                stop.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionLayout);
            }
        } else {
            ActionUtil.hideActionProgress(actionLayout);
        }
    }

    /**
     * Tries targets in order. First the work screen, when hasHereCredentials is true and the load
     * enables the trip planner. Then the load list on tablets, then the detail screen on phones;
     * otherwise it only logs. A non-null stopId only adds ARG_SCROLL_TO_CURRENT.
     */
    public void viewLoadDetail(View view, Long stopId) {
        // Open the trip planner when HERE credentials exist and the load has it enabled

        Application application = (Application) getActivity().getApplication();

        if (application.hasHereCredentials()
                && (mCurrentLoad != null)
                && mCurrentLoad.isTripPlannerEnabled()) {
            Intent intent = new Intent(getActivity(), LoadWorkActivity.class);
            if (mCurrentLoad != null) {
                intent.putExtra("ARG_LOAD_ID", mCurrentLoad.getId());
            }
            if (stopId != null) {
                intent.putExtra("ARG_SCROLL_TO_CURRENT", true);
            }
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (mIsTablet) {
            // On tablets, show the load in the load list
            String loadId = mCurrentLoad != null ? mCurrentLoad.getId() : null;
            // On a tablet the list opens even with no current load, just without a load id.
            viewLoadList(view, loadId, stopId);
        } else if (mCurrentLoad != null) {
            Intent intent = new Intent(getActivity(), LoadDetailActivity.class);
            intent.putExtra("ARG_LOAD_ID", mCurrentLoad.getId());
            if (stopId != null) {
                intent.putExtra("ARG_SCROLL_TO_CURRENT", true);
            }
            // Only the phone detail path logs the details event; the tablet path logs the list
            // event inside viewLoadList.
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_LOAD_DETAILS);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Log.w(LOG_TAG, "Noop: current load is null...");
        }
    }

    public void viewLoadList(View view, String loadId, Long stopId) {
        // A null loadId or stopId leaves its extra out, so the list opens without a selected load.
        Intent intent = new Intent(getActivity(), LoadListActivity.class);
        Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_LOAD_LIST);
        if (loadId != null) {
            intent.putExtra("ARG_LOAD_ID", loadId);
        }
        if (stopId != null) {
            intent.putExtra("ARG_SCROLL_TO_CURRENT", true);
        }
        startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Clearing the sync flag before reloading lets the next result, even a null one, reach the
     * view.
     */
    public void onEvent(LoadListChangedEvent event) {
        Log.d(LOG_TAG, "LoadListChangedEvent()");
        mSyncInProgress = false;
        loadLoads();
    }

    /**
     * A failed sync ends the wait too, so a null result now shows the sync error message.
     */
    public void onEvent(SynchronizeFailedEvent event) {
        Log.d(LOG_TAG, "SynchronizeFailedEvent()");
        mSyncInProgress = false;
        loadLoads();
    }

    /**
     * The finished load alone goes to updateView as a one-item list, so the card and its summary
     * counts reflect only that load until the next loader result. If it is not flagged current,
     * the no-current-load message shows.
     */
    public void onEvent(WorkflowActionFinishedEvent event) {
        Log.d(LOG_TAG, "WorkflowActionFinishedEvent()");
        Load load = event.getLoad();
        List<Load> loads = new ArrayList<>();
        updateLoad(load);
        loads.add(load);
        updateView(loads);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Returns the load manager's loader for this fragment's id and null for any other id.
        switch (id) {
        case LOAD_LOADER_ID:
            return mLoadManager.createLoader(getActivity());
        default:
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case LOAD_LOADER_ID:
            Log.d(LOG_TAG, "LoadItemFragment loader finished;");
            // Cast without a check, since the raw callbacks pass an Object.
            LoadManager.LoaderResult lr = (LoadManager.LoaderResult) data;
            updateView(lr.getLoads());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Noop
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(): " + requestCode + " - " + resultCode);
        if (mCurrentLoad != null) {
            // The handler gets the current load before it sees the result; with no current load
            // the result is not handled here.
            mResultHandler.setLoad(mCurrentLoad);
            if (mResultHandler.handle(requestCode, resultCode, data)) {
                Log.d(LOG_TAG, "handled onActivityResult()");
                return;
            }
        }
    }

}

/*
 * Shows a dashboard card for the injected truck, with a map footer when its position is known.
 * onCreate starts a truck sync on first creation and sets mSyncInProgress. Each resume and each
 * truck event restarts loader TRUCK_LOADER_ID behind a spinner, and onLoadFinished renders the
 * result through showMyTruck or the error state. While a sync is pending, a null load is ignored,
 * so the spinner stays until TruckChangedEvent or TruckSynchronizeFailedEvent clears the flag and
 * reloads. The last loaded truck is cached in mTruck for re-rendering and for the map launch.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.app.mytruck.TruckManager;
import com.tordevio.sdk.loads.dao.Truck;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.TruckChangedEvent;
import com.tordevio.sdk.loads.event.TruckSynchronizeFailedEvent;
import com.tordevio.sdk.util.DashboardItem;

import javax.inject.Inject;

/**
 * Implements the raw LoaderCallbacks type, so the loaded truck arrives as Object and is cast in
 * onLoadFinished.
 */
public class MyTruckFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = MyTruckFragment.class.getName();
    /**
     * This id is passed to restartLoader and matched in onCreateLoader and onLoadFinished. It
     * shares the activity's LoaderManager, so another loader reusing it would replace this one.
     */
    protected static final int TRUCK_LOADER_ID = 17;

    @Inject protected TruckManager mTruckManager;
    @Inject protected ImageLoader mImageLoader;

    protected View mMyTruckView;
    protected View mEmptyMessage;
    protected View mErrorMessage;
    protected ProgressBar mProgress;
    protected LayoutInflater mInflater;
    protected View mDivider;
    protected View mFooter;

    /**
     * Last loader result, possibly null. showMyTruck reads it again on load-list changes, and
     * launchMapView reads it for the map intent.
     */
    private Truck mTruck;
    /**
     * True from the first-start sync until a truck sync event arrives. While true, onLoadFinished
     * treats a null truck as still pending.
     */
    private boolean mSyncInProgress;

    public static MyTruckFragment newInstance(final DashboardItem dashboardItem) {
        final MyTruckFragment fragment = new MyTruckFragment();
        final Bundle args = new Bundle();
        args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment across configuration changes
        setRetainInstance(true);

        // sync the truck only on first start
        if (null == savedInstanceState) {
            Log.d(LOG_TAG, "Starting truck manager sync");
            // Set before synchronize so that a loader result arriving before the sync event is not
            // mistaken for an error.
            mSyncInProgress = true;
            mTruckManager.synchronize();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dashboard_card_mytruck, container, false);
        setRootView(rootView);
        updateHeader(rootView);

        mInflater = inflater;

        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mMyTruckView = rootView.findViewById(R.id.mytruck_layout);
        mEmptyMessage = rootView.findViewById(R.id.layout_empty);
        mErrorMessage = rootView.findViewById(R.id.layout_error);
        mDivider = rootView.findViewById(R.id.divider);
        mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                launchMapView();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTruck();
    }

    /**
     * Hides the content and footer before reloading. restartLoader replaces any load in flight, so
     * only the newest result reaches onLoadFinished.
     */
    private void loadTruck() {
        showProgress();
        getActivity().getSupportLoaderManager().restartLoader(TRUCK_LOADER_ID, null, this);
    }

    /**********
     * EVENTS
     **********/
    public void onEvent(final TruckChangedEvent event) {
        mSyncInProgress = false;
        loadTruck();
    }

    public void onEvent(final TruckSynchronizeFailedEvent event) {
        mSyncInProgress = false;
        loadTruck();
    }

    /**
     * Re-renders the cached truck without reloading. If no truck is cached, showMyTruck shows the
     * error state.
     */
    public void onEvent(final LoadListChangedEvent event) {
        showMyTruck(mTruck);
    }


    protected void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mMyTruckView.setVisibility(View.GONE);
        mEmptyMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.GONE);
        toggleFooter(false);
    }

    protected void showMyTruck(final Truck truck) {
        if (null == truck) {
            showErrorMessage();
        } else {
            mProgress.setVisibility(View.GONE);
            mMyTruckView.setVisibility(View.VISIBLE);
            mEmptyMessage.setVisibility(View.GONE);
            mErrorMessage.setVisibility(View.GONE);

            final TextView summary = (TextView) mRootView.findViewById(R.id.mytruck_summary);
            // Null and empty summaries both hide the view. Otherwise the text is set and then
            // linkified with the config's client key.
            if (truck.getSummary() != null && truck.getSummary().length() > 0) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(truck.getSummary());
                new Presenter(mRootView).linkify(R.id.mytruck_summary, mConfig.getClientKey());
            } else {
                summary.setVisibility(View.GONE);
            }

            // A zero latitude or longitude counts as no position and keeps the map footer hidden.
            // Example: 0.0, 12.5 hides the footer, while 48.1, 11.6 shows it.
            if (truck.getLatitude() == 0.0 || truck.getLongitude() == 0.0) {
                toggleFooter(false);
            } else {
                toggleFooter(true);
                // The footer label is replaced only when the dashboard item's properties hold
                // truck-locator-label; otherwise the layout's own text stays.
                if (mDashboardItem.getProperties() != null && !mDashboardItem.getProperties().isJsonNull() &&
                        mDashboardItem.getProperties().get("truck-locator-label") != null) {
                    final TextView mapLabel = (TextView) mRootView.findViewById(R.id.mytruck_text);
                    mapLabel.setText(mDashboardItem.getProperties().get("truck-locator-label").getAsString());
                }
            }
        }
    }

    protected void showEmptyInbox() {
        mProgress.setVisibility(View.GONE);
        mMyTruckView.setVisibility(View.GONE);
        mEmptyMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setVisibility(View.GONE);
        toggleFooter(false);
    }

    protected void showErrorMessage() {
        mProgress.setVisibility(View.GONE);
        mMyTruckView.setVisibility(View.GONE);
        mEmptyMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.VISIBLE);
        toggleFooter(false);
    }

    protected void toggleFooter(final boolean visible) {
        if (visible) {
            mDivider.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the map intent from mTruck and is reached from the footer, which showMyTruck reveals
     * only for a non-null truck whose coordinates are both nonzero. The name extra is added only
     * when the truck has a name.
     */
    public void launchMapView() {
        final Intent intent = new Intent(getActivity(), StopMapActivity.class);
        if (null != mTruck.getName()) {
            intent.putExtra("LABEL", mTruck.getName());
        }
        intent.putExtra("STOP_TYPE_LABEL", mDashboardItem.getHeader());
        intent.putExtra("SHOW_CURRENT_LOCATION", true);
        intent.putExtra("LATITUDE", mTruck.getLatitude());
        intent.putExtra("LONGITUDE", mTruck.getLongitude());

        Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TRUCK_MAP);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /*****************
     * LoaderCallbacks
     *****************/
    @Override
    public Loader onCreateLoader(final int id, final Bundle bundle) {
        switch (id) {
        case TRUCK_LOADER_ID:
            return mTruckManager.createLoader(getActivity(), 0L);
        default:
            return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        if (TRUCK_LOADER_ID == loader.getId()) {
            Log.d(LOG_TAG, "MyTruckFragment loader finished.");
            mTruck = (Truck) data;

            // A null truck while a sync is pending keeps the spinner that loadTruck showed. A null
            // truck after the sync has ended shows the error.
            if (null == data && mSyncInProgress) {
                // wait for sync to change before doing anything
            } else if (null == data) {
                showErrorMessage();
            } else {
                showMyTruck(mTruck);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // no action
    }

}

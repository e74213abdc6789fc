/*
 * List fragment that shows local and sent documents, forwards user actions to its host activity,
 * and keeps local rows' upload progress current. The host must implement Callbacks: it supplies
 * data through setDocuments or setFailed and receives selection, refresh and detail requests.
 * While the fragment is detached, a no-op Callbacks instance stands in for the host. onAttach
 * binds to UploadService, whose watcher writes statuses into the DocumentListAdapter and schedules
 * redraws. onViewCreated installs an InfiniteScrollListener that asks the host for the next page;
 * setDocuments and setFailed clear its loading flag, so they must be called only after
 * onViewCreated.
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.UploadService;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFragment extends SwipeRefreshListFragment implements InfiniteScrollListener.InfiniteScrollHandler {

    private static final String LOG_TAG = DocumentListFragment.class.getName();

    /**
     * Bundle key under which the checked list position is saved and restored.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final String ARG_FROM_SCAN_FLOW = "ARG_FROM_SCAN_FLOW";

    /**
     * Never null: starts as the no-op callbacks, becomes the activity in onAttach, and reverts in
     * onDetach, so calls made while detached are silently dropped.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private int mActivatedPosition = ListView.INVALID_POSITION;

    protected InfiniteScrollListener mScrollListener;
    protected boolean mBoundToService;
    /**
     * Controls whether a header row is shown above local documents; set from arguments,
     * setScanFlowFlag, or setDocuments' hasNextButton.
     */
    protected boolean mFromScanFlow;
    protected UploadServiceConnection mConnection;

    /**
     * Implemented by the host activity. refresh(true) is sent for a pull-to-refresh or a finished
     * upload, refresh(false) for an infinite-scroll page request.
     */
    public interface Callbacks {
        void onItemSelected(SentDocumentResponse.SentDocument document);
        void refresh(boolean refresh);
        void requestDetails(SentDocumentResponse.SentDocument document);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(SentDocumentResponse.SentDocument document) {}
        @Override
        public void refresh(boolean refresh) {}
        @Override
        public void requestDetails(SentDocumentResponse.SentDocument document) {}
    };

    public DocumentListFragment() {}

    /**
     * The scan-flow flag is passed through arguments so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static DocumentListFragment newInstance(boolean fromScanFlow){

        DocumentListFragment fragment = new DocumentListFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_SCAN_FLOW, fromScanFlow);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            mFromScanFlow = getArguments().getBoolean(ARG_FROM_SCAN_FLOW);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ( savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION) ) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        Application app = (Application) getContext().getApplicationContext();
        // Tints the refresh spinner with the application's tint color string, which
        // Color.parseColor must be able to parse.
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(app.getTintColor()));

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                mCallbacks.refresh(true);
            }
        });

        // Tablets use single choice with a gray selector so the selected document stays
        // highlighted; other devices use no choice mode.
        int choiceMode = getResources().getBoolean(R.bool.is_tablet) ?
                ListView.CHOICE_MODE_SINGLE :
                ListView.CHOICE_MODE_NONE;
        getListView().setChoiceMode(choiceMode);
        if ( choiceMode == ListView.CHOICE_MODE_SINGLE ) {
            getListView().setSelector(R.color.list_selected_gray);
        }

        mScrollListener = new InfiniteScrollListener(this);

        getListView().setOnScrollListener(mScrollListener);
    }

    /**
     * Throws unless the activity implements Callbacks. Flag 0 means the bind does not create
     * UploadService, so the connection is made only if the service is running; the returned flag
     * records whether the bind succeeded, so onDetach knows whether to unbind.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;

        mConnection = new UploadServiceConnection();
        mBoundToService = getActivity().bindService(
                new Intent(getActivity(), UploadService.class),
                mConnection,
                0);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = sDummyCallbacks;

        if (mBoundToService) {
            getActivity().unbindService(mConnection);
            mBoundToService = false;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Log.d(LOG_TAG, "onListItemClick()");

        super.onListItemClick(listView, view, position, id);

        Object item = getListAdapter().getItem(position);
        if (item != null && item instanceof SentDocumentResponse.SentDocument) {
            mCallbacks.onItemSelected((SentDocumentResponse.SentDocument)item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION clears the check on the previously activated row; any other value checks
     * that row. The position is remembered for onSaveInstanceState.
     */
    private void setActivatedPosition(int position) {
        if ( position == ListView.INVALID_POSITION ) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    public void setScanFlowFlag(boolean flag) {
        mFromScanFlow = flag;
    }

    /**
     * Resets the refresh spinner and the scroll listener's loading flag so the next page can be
     * requested. It then builds one list with local documents first and sent documents after,
     * matching the order the adapter expects. requestDetails is sent for each sent document not
     * yet ready. The header is shown only when in scan flow with at least one local document. An
     * existing adapter is updated in place; otherwise a new one is created.
     */
    public void setDocuments(List<SentDocumentResponse.SentDocument> documents, List<Document> localDocs, boolean hasNextButton) {
        Log.d(LOG_TAG, "setDocuments()");

        setRefreshing(false);
        mScrollListener.setLoading(false);
        setEmptyText(getString(R.string.documents_empty_message));

        // hasNextButton overwrites the scan-flow flag, so it decides the header from this call on.
        mFromScanFlow = hasNextButton;

        List localAndSent = new ArrayList();

        int localDocCount;
        if (localDocs == null) {
            localDocCount = 0;
        } else {
            localDocCount = localDocs.size();
        }

        if (localDocCount > 0) {
            localAndSent.addAll(localDocs);
        }

        if (documents != null) {
            localAndSent.addAll(documents);

            List<SentDocumentResponse.SentDocument> detailsNeeded = new ArrayList<SentDocumentResponse.SentDocument>();
            for ( SentDocumentResponse.SentDocument d : documents ) {
                if ( ! d.isReady() ) {
                    mCallbacks.requestDetails(d);
                }
            }
        }

        boolean showHeader = mFromScanFlow && localDocCount > 0;

        Log.d(LOG_TAG, "Show header: " + showHeader + " - (" + mFromScanFlow + "," + localDocCount + ")");
        if (getListAdapter() == null) {
            setListAdapter(new DocumentListAdapter(getActivity(), localAndSent, localDocCount, showHeader));
        } else {
            ((DocumentListAdapter) (getListAdapter())).updateData(localAndSent, localDocCount, showHeader);
        }
    }

    /**
     * Used when loading sent documents fails: shows the error empty text and lists only local
     * documents. With local documents, a new adapter replaces any current one and shows the header
     * whenever in scan flow. With none, an existing adapter and its rows are left in place.
     */
    public void setFailed(List<Document> localDocs) {
        setRefreshing(false);
        mScrollListener.setLoading(false);
        setEmptyText(getString(R.string.documents_error_message));

        List localAndSent = new ArrayList();
        int localDocCount = localDocs == null ? 0 : localDocs.size();

        if (localDocCount > 0) {
            localAndSent.addAll(localDocs);
        }

        if (localDocCount > 0) {
            setListAdapter(new DocumentListAdapter(getActivity(), localAndSent, localDocCount, mFromScanFlow));
        } else if ( getListAdapter() == null ) {
            setListAdapter( null );
        }
    }

    @Override
    public void onFetchNext() {
        Log.d(LOG_TAG, "onFetchNext()");
        mCallbacks.refresh(false);
    }

    /**
     * Registers an upload watcher as soon as the service connects. The watcher's callbacks store
     * each document's status in the adapter, then redraw the list on the UI thread.
     */
    protected class UploadServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            ((UploadService.LocalBinder)service).getService().setWatcher(
                new UploadService.UploadWatcher() {
                    // Time of the last redraw, used to throttle progress updates.
                    private long lastUpdate = 0;
                    // Redraws at most once per 500 ms unless forced. For example, with lastUpdate
                    // at 700 and a progress event at 1000, 300 ms have passed, so no redraw is
                    // made. lastUpdate advances even when there is no activity to post to.
                    private void update(boolean force) {
                        long now = System.currentTimeMillis();
                        if ((now - lastUpdate) > 500 || force) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any failure while notifying, such as a missing adapter,
                                        // is logged and swallowed so the watcher keeps running.
                                        try {
                                            ((DocumentListAdapter)getListAdapter()).notifyDataSetChanged();

                                        } catch ( Throwable ignore ) {
                                            Log.e(LOG_TAG, "Exception notifying data set changed", ignore);
                                        }
                                    }
                                });
                            }
                            lastUpdate = now;
                        }
                    }

                    @Override
                    public void onProgress(Document doc, DocumentStatus status) {
                        Log.d(LOG_TAG, "onProgress(): " + status.getProgress() );
                        if ( getListAdapter() != null ) {
                            ((DocumentListAdapter)getListAdapter()).putDocumentStatus(doc, status);
                            update(false);
                        }
                    }

                    @Override
                    public void onComplete(Document doc) {
                        Log.d(LOG_TAG, "onComplete()");
                        if ( getListAdapter() != null ) {
                            DocumentStatus status =
                                new DocumentStatus(doc, DocumentStatus.Status.DONE, 100, doc.getPages().size());
                            ((DocumentListAdapter)getListAdapter()).putDocumentStatus(doc, status);
                            update(true);
                            mCallbacks.refresh(true);
                        }
                    }

                    @Override
                    public void onBegin(Document doc, DocumentStatus status) {
                        Log.d(LOG_TAG, "onBegin()");
                        if ( getListAdapter() != null ) {
                            ((DocumentListAdapter)getListAdapter()).putDocumentStatus(doc, status);
                            update(true);
                        }
                    }
                });
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        }
    };
}

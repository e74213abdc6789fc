/*
 * Lists sent documents in a DocumentListFragment and opens their details. The list lives in
 * mSentDocuments: onResume asks DocumentManager for a fresh first page through refresh(true), and
 * each DocumentListChangedEvent clears it (on reset) and appends before the fragment is redrawn.
 * The fragment calls back refresh for more pages and requestDetails for single documents, and the
 * resulting DocumentDetailsFetchedEvent replaces the matching entry. A selection opens a detail
 * fragment beside the list on wide layouts, or DocumentDetailActivity otherwise.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Lists the documents still being sent from this device and those sent before (fetched page by
 * page through DocumentManager, for the days of the document visibility setting and, when opened
 * from a load, that load's number). A sent document opens DocumentDetailActivity, or the detail
 * pane beside the list when the layout has one.
 */
public class DocumentListActivity extends InjectingActionBarDrawerActivity
        implements DocumentListFragment.Callbacks {

    /**
     * When true, it is passed to the list fragment both at creation and on every redraw.
     */
    public static final String ARG_FROM_SCAN_FLOW = "ARG_FROM_SCAN_FLOW";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    protected static final String TAG_DOCUMENT_LIST_FRAGMENT = "TAG_DOCUMENT_LIST_FRAGMENT";
    protected static final String TAG_DOCUMENT_DETAIL_FRAGMENT = "TAG_DOCUMENT_DETAIL_FRAGMENT";

    @Inject protected DocumentManager mDocumentManager;
    @Inject protected LoadManager mLoadManager;

    /**
     * Documents fetched so far, in arrival order; only the event handlers change it.
     */
    protected List<SentDocumentResponse.SentDocument> mSentDocuments = new ArrayList<>();
    protected boolean mFromScanFlow;
    protected boolean mTwoPane;
    /**
     * Order number of the load named by ARG_LOAD_ID; it stays null when there is no id or the load
     * is not found, and it is passed to every fetch.
     */
    protected String mProNumberFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        mFromScanFlow = getIntent().getBooleanExtra(ARG_FROM_SCAN_FLOW, false);
        // The layout decides two-pane mode: only layouts that have a detail container use it.
        mTwoPane = findViewById(R.id.document_detail_container) != null;

        if (getIntent().hasExtra(ARG_LOAD_ID)) {
            Load load = mLoadManager.getLoad(getIntent().getStringExtra(ARG_LOAD_ID));
            if (load != null) {
                mProNumberFilter = load.getOrderNumber();
            }
        }

        if (savedInstanceState == null) {
            setupNavigationDrawer();
            // commitNow adds the fragment synchronously, so getListFragment below already finds
            // it; on recreation the fragment manager restores it under the same tag instead.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.document_list_container,
                            DocumentListFragment.newInstance(mFromScanFlow), TAG_DOCUMENT_LIST_FRAGMENT)
                    .commitNow();
        }
        if (mTwoPane) {
            getListFragment().setActivateOnItemClick(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner at once; the reset fetch that follows makes the next list event clear
        // the old entries.
        getListFragment().setRefreshing(true);
        refresh(true);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected DocumentListFragment getListFragment() {
        return (DocumentListFragment) getSupportFragmentManager().findFragmentByTag(TAG_DOCUMENT_LIST_FRAGMENT);
    }

    @Override
    public void refresh(boolean reset) {
        // The number of days to fetch comes from a string preference; for example, the default
        // "30" becomes during = 30.
        int during = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_key_document_visibility), "30"));
        mDocumentManager.fetchSent(reset, mProNumberFilter, during);
    }

    @Override
    public void requestDetails(SentDocumentResponse.SentDocument document) {
        mDocumentManager.fetchDetails(document.getUrl());
    }

    @Override
    public void onItemSelected(SentDocumentResponse.SentDocument document) {
        Analytics.logEvent(Analytics.DocumentEvent.DOCUMENT_LIST_DETAIL);
        // Both detail screens take the document as JSON written with the underscore naming policy.
        String json = DocumentManager.createGsonWithUnderscoreNamingPolicy().toJson(document);
        if (mTwoPane) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.document_detail_container,
                            DocumentDetailFragment.newInstance(json), TAG_DOCUMENT_DETAIL_FRAGMENT)
                    .commit();
        } else {
            Intent intent = new Intent(this, DocumentDetailActivity.class);
            intent.putExtra(DocumentDetailFragment.ARG_DOCUMENT_JSON, json);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    protected void showDocuments() {
        getListFragment().setDocuments(mSentDocuments,
                mDocumentManager.fetchRemainingDocuments(true), mFromScanFlow);
    }

    public void onEventMainThread(DocumentListChangedEvent event) {
        // A reset event starts a new list; other events add the next page after the entries
        // already shown.
        if (event.isReset()) {
            mSentDocuments.clear();
        }
        if (event.getDocuments() != null) {
            mSentDocuments.addAll(event.getDocuments());
        }
        showDocuments();
    }

    /**
     * The fetched document replaces the listed one with the same details URL.
     */
    public void onEventMainThread(DocumentDetailsFetchedEvent event) {
        SentDocumentResponse.SentDocument fetched = event.getDocument();
        // A document without a URL cannot be matched, so the event is dropped.
        if (fetched == null || fetched.getUrl() == null) {
            return;
        }
        // Only the first entry with the same URL is replaced; if the list was reset in the
        // meantime and nothing matches, the result is dropped.
        for (int i = 0; i < mSentDocuments.size(); i++) {
            if (fetched.getUrl().equals(mSentDocuments.get(i).getUrl())) {
                mSentDocuments.set(i, fetched);
                // A document that is not ready yet is stored but not redrawn; it appears at the
                // next redraw.
                if (fetched.isReady()) {
                    showDocuments();
                }
                return;
            }
        }
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        // Tells the fragment the fetch failed, with the same remaining-documents value the normal
        // redraw uses.
        getListFragment().setFailed(mDocumentManager.fetchRemainingDocuments(true));
    }
}

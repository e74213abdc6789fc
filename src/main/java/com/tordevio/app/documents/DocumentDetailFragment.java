/*
 * Shows a sent document that arrives as JSON. onCreate parses it into mDocument with
 * DocumentManager's Gson, which uses underscore field naming. onViewCreated fills a header that
 * cannot be selected and sets the adapter for the pages. A click on a page row opens
 * DocumentDetailPageActivity with that page. The host activity also reads mDocument for resend, so
 * the document must be parsed before that menu item is used.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;

/**
 * Shows a sent document (passed as JSON in ARG_DOCUMENT_JSON): a header with its type, load
 * number, date, confirmation number and status, then its pages. A page opens
 * DocumentDetailPageActivity.
 */
public class DocumentDetailFragment extends InjectingListFragment {

    /**
     * Key for the document JSON, used both in this fragment's arguments and in
     * DocumentDetailActivity's launch intent.
     */
    public static final String ARG_DOCUMENT_JSON = "ARG_DOCUMENT_JSON";

    /**
     * Set in onCreate. onViewCreated and the host activity read it after that point.
     */
    protected SentDocumentResponse.SentDocument mDocument;

    public static DocumentDetailFragment newInstance(String documentJson) {
        DocumentDetailFragment fragment = new DocumentDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DOCUMENT_JSON, documentJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed from the arguments every time the fragment is created, including after
        // recreation, so no other state needs saving.
        mDocument = DocumentManager.createGsonWithUnderscoreNamingPolicy().fromJson(
                getArguments().getString(ARG_DOCUMENT_JSON), SentDocumentResponse.SentDocument.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated against the list view without attaching it, so its layout params come from the
        // list. addHeaderView below adds it to the list.
        View header = getLayoutInflater().inflate(R.layout.header_document_detail, getListView(), false);
        ((TextView) header.findViewById(R.id.document_type)).setText(mDocument.getDocumentTypeString());
        ((TextView) header.findViewById(R.id.load_number)).setText(mDocument.getLoadNumber());
        ((TextView) header.findViewById(R.id.sent_date)).setText(mDocument.getCreatedAt() == null ? null :
                DateFormat.getMediumDateFormat(getActivity()).format(mDocument.getCreatedAt()));
        ((TextView) header.findViewById(R.id.confirmation_number)).setText(mDocument.getConfirmationNumber());
        ((TextView) header.findViewById(R.id.status)).setText(mDocument.getDisplayStatus());
        // Added before the adapter is set, and marked as not selectable. Page rows therefore start
        // at list position 1.
        getListView().addHeaderView(header, null, false);
        // A missing page list becomes an empty one, so the adapter never receives null.
        setListAdapter(new DocumentDetailAdapter(getActivity(), mDocument.getPages() == null ?
                new ArrayList<SentDocumentPage>() : mDocument.getPages()));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Asks the list view rather than the adapter, because the header shifts positions by one:
        // position 1 gives the first page.
        Object item = listView.getItemAtPosition(position);
        // The header's item is the null passed to addHeaderView, which fails this check, so header
        // clicks do nothing.
        if (item instanceof SentDocumentPage) {
            Analytics.logEvent(Analytics.DocumentEvent.DOCUMENT_DETAIL_PAGE);
            Intent intent = new Intent(getActivity(), DocumentDetailPageActivity.class);
            // The page object is passed whole as an extra under
            // DocumentDetailPageActivity.ARG_PAGE.
            intent.putExtra(DocumentDetailPageActivity.ARG_PAGE, (SentDocumentPage) item);
            startActivity(intent);
        }
    }
}

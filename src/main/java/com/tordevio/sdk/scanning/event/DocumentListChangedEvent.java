package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse;

import java.util.List;

/**
 * Event carrying a page of sent documents; reset says whether it replaces the list or extends it.
 */
public class DocumentListChangedEvent {

    protected boolean mReset;
    protected List<SentDocumentResponse.SentDocument> mDocuments;

    /**
     * The list is held as given, not copied, so later changes to it show in the event.
     */
    public DocumentListChangedEvent(boolean reset, List<SentDocumentResponse.SentDocument> documents) {
        mReset = reset;
        mDocuments = documents;
    }

    public boolean isReset() {
        return mReset;
    }

    public List<SentDocumentResponse.SentDocument> getDocuments() {
        return mDocuments;
    }
}

/*
 * Wraps one SentDocument so it can be posted as an event; getDocument returns the same reference
 * the constructor was given, null included.
 */
package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse;

/**
 * Event carrying the details of one sent document.
 */
public class DocumentDetailsFetchedEvent {

    protected SentDocumentResponse.SentDocument mDocument;

    public DocumentDetailsFetchedEvent(SentDocumentResponse.SentDocument document) {
        mDocument = document;
    }

    public SentDocumentResponse.SentDocument getDocument() {
        return mDocument;
    }
}

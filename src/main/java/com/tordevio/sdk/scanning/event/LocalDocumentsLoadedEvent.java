package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.Document;

import java.util.List;

/**
 * Event carrying the closed local documents that are not yet uploaded.
 */
public class LocalDocumentsLoadedEvent {

    protected List<Document> mDocuments;

    /**
     * Holds the given list itself, not a copy.
     */
    public LocalDocumentsLoadedEvent(List<Document> documents) {
        mDocuments = documents;
    }

    public List<Document> getDocuments() {
        return mDocuments;
    }
}

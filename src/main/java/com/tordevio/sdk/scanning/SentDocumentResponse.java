package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.Customer;

import java.util.Date;
import java.util.List;

/**
 * One page of the sent-documents list as the server returns it (read with the lower case with
 * underscores naming policy): the documents and the URL of the next batch, null on the last page.
 */
public class SentDocumentResponse {

    protected List<SentDocument> documents;
    protected String nextBatch;

    public List<SentDocument> getDocuments() {
        return documents;
    }

    public String getNextBatch() {
        return nextBatch;
    }

    /** The details reply for one document: {"document": {...}}. */
    public static class SentDocumentWrapper {
        /**
         * Null when the reply has no document key.
         */
        protected SentDocument document;

        public SentDocument getDocument() {
            return document;
        }
    }

    /** The recipient a document was last sent to and how that transmission went. */
    public static class Recipient {
        protected String email;
        protected Customer customer;
        /**
         * Status text as the server sends it; it is not mapped to fixed values here.
         */
        protected String lastTransmissionStatus;

        public String getEmail() {
            return email;
        }

        public Customer getCustomer() {
            return customer;
        }

        public String getLastTransmissionStatus() {
            return lastTransmissionStatus;
        }
    }

    /**
     * A document already sent. Until it is ready the server is still processing it, and its
     * details are fetched again.
     */
    public static class SentDocument {
        protected String id;
        /**
         * A primitive, so a reply without the key reads as false, meaning not ready, and the
         * details are fetched again.
         */
        protected boolean ready;
        protected String thumbnailUrl;
        protected String loadNumber;
        protected String documentTypeString;
        protected List<DocumentHistory> history;
        protected Recipient lastSentTo;
        protected Date createdAt;
        protected String confirmationNumber;
        protected String displayStatus;
        protected String rescanRequestId;
        /**
         * Integer rather than int, so a missing count stays null instead of reading as 0.
         */
        protected Integer numberOfPages;
        /** Details URL, fetched again while the document is not ready. */
        protected String url;
        protected List<SentDocumentPage> pages;

        public String getId() {
            return id;
        }

        public boolean isReady() {
            return ready;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getLoadNumber() {
            return loadNumber;
        }

        public String getDocumentTypeString() {
            return documentTypeString;
        }

        public List<DocumentHistory> getHistory() {
            return history;
        }

        public Recipient getLastSentTo() {
            return lastSentTo;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public String getDisplayStatus() {
            return displayStatus;
        }

        public String getRescanRequestId() {
            return rescanRequestId;
        }

        public Integer getNumberOfPages() {
            return numberOfPages;
        }

        public String getUrl() {
            return url;
        }

        public List<SentDocumentPage> getPages() {
            return pages;
        }
    }
}

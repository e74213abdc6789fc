/*
 * Plain holder for one RESCAN_REQUEST row. RescanRequestDao builds instances through the full
 * constructor or the setters when reading a cursor, and reads every getter when binding an insert
 * or update. Every field is a reference type, so each can be null, which the DAO stores as NULL.
 * The JSON fields and customMetadata are held as text exactly as given; nothing in this class
 * parses or checks them.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table RESCAN_REQUEST: the local copy of a server rescan request (REMOTE_ID),
 * with its lists and metadata kept as JSON text. Deleted marks a request declined on this device.
 */
public class RescanRequest {
    /**
     * Local row id, independent of remoteId. It stays null until RescanRequestDao inserts the row
     * and writes the assigned id back through setId.
     */
    private Long id;
    private String remoteId;
    private String customMetadata;
    private String billOfLadingNumber;
    private String clientLoadID;
    private String availableDeclineReasonsJSON;
    private String documentTypesJSON;
    private String documentPagesJSON;
    private String customerName;
    private String loadNumber;
    private String notes;
    private String thumbnailUrl;
    /**
     * Both dates are stored by the DAO as epoch milliseconds in INTEGER columns, and a null date
     * becomes a NULL column.
     */
    private Date createdAt;
    private Date documentCreatedAt;
    /**
     * Null here means the column is NULL, which is distinct from false. Unboxing getDeleted() in a
     * condition without a null check throws a NullPointerException.
     */
    private Boolean deleted;

    public RescanRequest() {
    }

    /**
     * The parameter order matches the order in which RescanRequestDao.readEntity passes cursor
     * values. Many neighbouring parameters share the String type, so swapping two of them still
     * compiles but stores data in the wrong fields; change both places together when adding or
     * reordering a field.
     */
    public RescanRequest(Long id, String remoteId, String customMetadata, String billOfLadingNumber, String clientLoadID, String availableDeclineReasonsJSON, String documentTypesJSON, String documentPagesJSON, String customerName, String loadNumber, String notes, String thumbnailUrl, Date createdAt, Date documentCreatedAt, Boolean deleted) {
        this.id = id;
        this.remoteId = remoteId;
        this.customMetadata = customMetadata;
        this.billOfLadingNumber = billOfLadingNumber;
        this.clientLoadID = clientLoadID;
        this.availableDeclineReasonsJSON = availableDeclineReasonsJSON;
        this.documentTypesJSON = documentTypesJSON;
        this.documentPagesJSON = documentPagesJSON;
        this.customerName = customerName;
        this.loadNumber = loadNumber;
        this.notes = notes;
        this.thumbnailUrl = thumbnailUrl;
        this.createdAt = createdAt;
        this.documentCreatedAt = documentCreatedAt;
        this.deleted = deleted;
    }

    /**
     * Returns null for an instance that has not been inserted or read from the table.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(String customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public void setBillOfLadingNumber(String billOfLadingNumber) {
        this.billOfLadingNumber = billOfLadingNumber;
    }

    public String getClientLoadID() {
        return clientLoadID;
    }

    public void setClientLoadID(String clientLoadID) {
        this.clientLoadID = clientLoadID;
    }

    public String getAvailableDeclineReasonsJSON() {
        return availableDeclineReasonsJSON;
    }

    public void setAvailableDeclineReasonsJSON(String availableDeclineReasonsJSON) {
        this.availableDeclineReasonsJSON = availableDeclineReasonsJSON;
    }

    public String getDocumentTypesJSON() {
        return documentTypesJSON;
    }

    public void setDocumentTypesJSON(String documentTypesJSON) {
        this.documentTypesJSON = documentTypesJSON;
    }

    public String getDocumentPagesJSON() {
        return documentPagesJSON;
    }

    public void setDocumentPagesJSON(String documentPagesJSON) {
        this.documentPagesJSON = documentPagesJSON;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDocumentCreatedAt() {
        return documentCreatedAt;
    }

    public void setDocumentCreatedAt(Date documentCreatedAt) {
        this.documentCreatedAt = documentCreatedAt;
    }

    /**
     * Returns the boxed flag, which may be null as described above.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}

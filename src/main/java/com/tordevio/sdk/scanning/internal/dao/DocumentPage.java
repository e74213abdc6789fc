/*
 * Plain holder for one DOCUMENT_PAGE row. DocumentPageDao builds instances from a cursor through
 * the full constructor or the setters, and reads every getter when it binds an insert or update.
 * Every field is a boxed type, so null stands for a NULL column and stays distinct from false or
 * zero.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table DOCUMENT_PAGE: one page of a Document (DOCUMENT_ID), kept as a json blob
 * plus the columns the upload queries filter and order on.
 */
public class DocumentPage {

    /**
     * Row id. It stays null until DocumentPageDao inserts the page and writes the assigned row id
     * back through setId.
     */
    private Long id;
    private String uuid;
    private String localUuid;
    private Integer pageNumber;
    /**
     * Row id of the owning Document. Document.getPages finds pages by matching this value against
     * its own id, so changing it moves the page into another document's list once that list is
     * reset and read again.
     */
    private Long documentId;
    private Boolean uploaded;
    private Boolean deleted;
    private Boolean finalized;
    private Date lastUpdated;
    private String json;

    public DocumentPage() {
    }

    /**
     * The parameters follow the table's column order, because DocumentPageDao.readEntity passes
     * cursor values to this constructor by position.
     */
    public DocumentPage(Long id, String uuid, String localUuid, Integer pageNumber, Long documentId, Boolean uploaded, Boolean deleted, Boolean finalized, Date lastUpdated, String json) {
        this.id = id;
        this.uuid = uuid;
        this.localUuid = localUuid;
        this.pageNumber = pageNumber;
        this.documentId = documentId;
        this.uploaded = uploaded;
        this.deleted = deleted;
        this.finalized = finalized;
        this.lastUpdated = lastUpdated;
        this.json = json;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public void setLocalUuid(String localUuid) {
        this.localUuid = localUuid;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getFinalized() {
        return finalized;
    }

    public void setFinalized(Boolean finalized) {
        this.finalized = finalized;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}

/*
 * Holds one rescan request as plain mutable fields, each passed straight through its getter and
 * setter. Nothing is checked or defaulted, so every field, including the lists, the map and the
 * array, stays null until it is set. A caller that edits a returned collection edits the request
 * itself.
 */
package com.tordevio.sdk.scanning;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A request from the office to rescan a document already sent, as the server lists it (read with
 * the lower case with underscores naming policy, e.g. client_load_id) and as RescanManager
 * stores it.
 */
public class RescanRequest {
  /**
   * Plain string key; nothing here checks that it is non-null or unique.
   */
  protected String id;
  /**
   * Values are typed only as Object, so the runtime type of each entry depends on whatever filled
   * the map.
   */
  protected Map<String, Object> customMetadata;
  protected String billOfLadingNumber;
  protected String clientLoadId;
  protected List<DeclineReason> availableDeclineReasons;
  /**
   * An array while the other collections are lists.
   */
  protected String[] documentTypes;
  protected Date createdAt;
  protected Date documentCreatedAt;
  protected String customerName;
  protected String loadNumber;
  protected String notes;
  protected String thumbnailUrl;
  protected List<RescanDocumentPage> documentPages;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Map<String, Object> getCustomMetadata() {
    return customMetadata;
  }

  /**
   * Keeps the caller's map, so later changes to it show through getCustomMetadata.
   */
  public void setCustomMetadata(Map<String, Object> customMetadata) {
    this.customMetadata = customMetadata;
  }

  public String getBillOfLadingNumber() {
    return billOfLadingNumber;
  }

  public void setBillOfLadingNumber(String billOfLadingNumber) {
    this.billOfLadingNumber = billOfLadingNumber;
  }

  public String getClientLoadId() {
    return clientLoadId;
  }

  public void setClientLoadId(String clientLoadId) {
    this.clientLoadId = clientLoadId;
  }

  public List<DeclineReason> getAvailableDeclineReasons() {
    return availableDeclineReasons;
  }

  public void setAvailableDeclineReasons(List<DeclineReason> availableDeclineReasons) {
    this.availableDeclineReasons = availableDeclineReasons;
  }

  /**
   * Returns the stored array itself, so writing to its elements changes this request.
   */
  public String[] getDocumentTypes() {
    return documentTypes;
  }

  public void setDocumentTypes(String[] documentTypes) {
    this.documentTypes = documentTypes;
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

  public List<RescanDocumentPage> getDocumentPages() {
    return documentPages;
  }

  /**
   * Replaces the whole list reference; nothing is merged with the earlier pages.
   */
  public void setDocumentPages(List<RescanDocumentPage> documentPages) {
    this.documentPages = documentPages;
  }
}

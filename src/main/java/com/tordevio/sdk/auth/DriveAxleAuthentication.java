/*
 * Read-only view of a linked account: access token, name, email, phone, quality-check
 * configuration, document types and customers. No setters exist, so every value is assigned
 * outside these accessors. getDocumentType adds a name lookup over the document type array.
 */
package com.tordevio.sdk.auth;

import com.tordevio.sdk.util.Customer;

import java.util.List;

public class DriveAxleAuthentication {
  @SuppressWarnings("unused")
  protected String                      accessToken;
  @SuppressWarnings("unused")
  protected String                      email;
  @SuppressWarnings("unused")
  protected String                      name;
  @SuppressWarnings("unused")
  protected String                      phoneNumber;
  @SuppressWarnings("unused")
  protected DriveAxleConfigurationFields configuration;
  @SuppressWarnings("unused")
  protected DocumentType[]              documentTypes;
  @SuppressWarnings("unused")
  protected List<Customer>              customers;

  public String getAccessToken() { return this.accessToken; }
  public String getEmail() { return this.email; }
  public String getName() { return this.name; }
  public String getPhoneNumber() { return this.phoneNumber; }
  public DriveAxleConfigurationFields getConfiguration() { return this.configuration; }
  public DocumentType[] getDocumentTypes() { return this.documentTypes; }
  /**
   * Linear scan returning the first DocumentType whose getName equals type exactly
   * (case-sensitive). A null type, a null or empty array, or no match all give null. When names
   * are duplicated, the earliest entry wins.
   */
  public DocumentType getDocumentType(String type) {
    if (type == null || documentTypes == null || documentTypes.length == 0) {
      return null;
    } else {
      for (DocumentType documentType : documentTypes) {
        if (type.equals(documentType.getName())) {
          return documentType;
        }
      }
    }
    return null;
  }

  public List<Customer> getCustomers() {
    return this.customers;
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("<DriveAxleAuthentication");
    s.append(" name=");
    s.append(this.name);
    s.append(" email=");
    s.append(this.email);
    s.append(">");
    return s.toString();
  }

  /**
   * Boxed Double and Boolean fields let absent quality settings stay null rather than defaulting
   * to 0 or false.
   */
  public class DriveAxleConfigurationFields {
    protected Double  minGoodQuality;
    protected Double  maxBadQuality;
    protected Boolean showQualityDialog;

    public Double getMinGoodQuality() { return minGoodQuality; }
    public Double getMaxBadQuality() { return maxBadQuality; }
    public Boolean getShowQualityDialog() { return showQualityDialog; }
  }
}

package com.tordevio.sdk.auth;

/**
 * A document type the driver may scan, and how many pages it may have (null: no limit given).
 */
public class DocumentType {
  protected String name;
  /**
   * Integer, not int, so a missing limit stays null instead of becoming 0.
   */
  protected Integer maxPages;

  public String getName() {
    return name;
  }

  public Integer getMaxPages() {
    return maxPages;
  }
}

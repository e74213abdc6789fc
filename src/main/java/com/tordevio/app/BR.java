package com.tordevio.app;

/**
 * A convenience class to access build-time generated constants for the BR.
 *<br>- routeOptions
 *<br>- hosOptions
 */
public class BR {
  /**
   * Generated data-binding ids. An id of 0 means every bindable property changed.
   */
  public static final int _all = 0;
  public static final int routeOptions = 1;
  public static final int hosOptions = 2;
}

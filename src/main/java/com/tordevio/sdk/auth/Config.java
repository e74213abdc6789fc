/*
 * Defines the auth package's log tag string.
 */
package com.tordevio.sdk.auth;

class Config {
  public static final String TAG = "eleos-mobile-sdk.auth";
}

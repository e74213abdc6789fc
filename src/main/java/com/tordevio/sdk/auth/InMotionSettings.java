package com.tordevio.sdk.auth;

/**
 * The server's settings for the in-motion lock.
 */
public class InMotionSettings {
  /**
   * Package-private with no accessor, so only classes in com.tordevio.sdk.auth can read it.
   */
  String overrideMessage;
}

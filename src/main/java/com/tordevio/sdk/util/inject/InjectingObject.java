package com.tordevio.sdk.util.inject;

/**
 * Simple superclass whose only purpose is to execute object injection when
 * instantiated.
 */
public class InjectingObject {

  /**
   * This runs before subclass field initializers. An injected field that is given an initializer
   * gets overwritten.
   */
  public InjectingObject(InjectingApplication application) {
    application.getObjectGraph().inject(this);
  }
}

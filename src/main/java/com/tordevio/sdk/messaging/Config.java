package com.tordevio.sdk.messaging;

import java.util.Arrays;
import java.util.Collection;

/**
 * Settings shared by this package.
 */
public class Config {
  /** Versions of the screen action definitions this client can show. */
  public static final Collection<String> SUPPORTED_ACTION_VERSIONS = Arrays.asList("1");
}

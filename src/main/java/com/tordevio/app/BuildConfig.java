package com.tordevio.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.carriermobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "client";
  public static final int VERSION_CODE = 3707;
  public static final String VERSION_NAME = "1.40";
  public static final boolean ENABLE_DEV_OPTIONS = false;
}

package com.zennerix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennerix";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 547;
  public static final String VERSION_NAME = "1.71.7";
  public static final String APP_TOKEN_CLAIMS = "YOUR_APP_TOKEN_CLAIMS";
  public static final String APP_TOKEN = "YOUR_APP_TOKEN";
}

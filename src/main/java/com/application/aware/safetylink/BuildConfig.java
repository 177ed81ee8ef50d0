package com.application.aware.safetylink;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telus.cw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "telus";
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "5.0";
}

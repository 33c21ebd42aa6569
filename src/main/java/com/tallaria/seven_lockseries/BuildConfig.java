package com.tallaria.seven_lockseries;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvirel.yyyss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yyyss";
  public static final int VERSION_CODE = 50516;
  public static final String VERSION_NAME = "5.5.16";
}

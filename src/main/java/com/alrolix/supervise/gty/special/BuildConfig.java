package com.alrolix.supervise.gty.special;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean TINKER_ENABLE = true;
  public static final String APPLICATION_ID = "com.alrolix.supervise.gty.special";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hbb";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
}

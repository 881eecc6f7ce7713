package com.evdavia.android.guidatvfree;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdavia.android.guidatvfree";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.27.2";
  public static final int VERSION_CODE = 116;
}

package com.dalrira.utils.update;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrira.utils.update";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "legacyAreaAbroad";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.5.0003";
  // Fields from product flavor: legacy
  public static final String FLAVOR_version = "legacy";
  // Fields from product flavor: areaAbroad
  public static final String FLAVOR_area = "areaAbroad";
}

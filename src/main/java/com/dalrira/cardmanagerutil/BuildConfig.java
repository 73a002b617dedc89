package com.dalrira.cardmanagerutil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dalrira.cardmanagerutil";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "legacyAreaAbroad";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Fields from product flavor: areaAbroad
    public static final String FLAVOR_area = "areaAbroad";
    // Fields from product flavor: legacy
    public static final String FLAVOR_version = "legacy";
}

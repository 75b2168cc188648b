package com.taltevo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig  {
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String APPLICATION_ID = "com.taltevo.android.innospring";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "InnoSpring";
    public static final int VERSION_CODE = 2016101906;
    public static final String VERSION_NAME = "3.10.2";
    public static final String LOCALE = "zh_CN";
    public static final String REALM = "Android_Innospring";
    public static final String COMBO_TYPE_INDEX = "launchpad";
    public static final String COMBO_TYPE_SECOND = "station";
    public static final String COMBO_TYPE_LAST = "account";
    public static final String COMBO_TYPE_THIRD = "infomation_flow";

    public static final String SCHEME = "zl-999986";
    public static final String MAJOR = "3";
    public static final String MINOR = "10";
    public static final String REVISION = "2";
    public static final int NAMESPACE = 999986;

    public static final boolean SUPPORT_COPYRIGHT = true;
    /**支持国际手机号*/
    public static final boolean SUPPORT_FOREIGN_PHONE = false;
}

package com.zalverel.android.racingbiz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "zalverel.android.racingbiz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20200219;
  public static final String VERSION_NAME = "1.8";
  public static final String PIANO_AID = "";
  public static final String PIANO_SECRET = "";
  public static final boolean ENABLE_TEST_FACEBOOK_ADS = false;
}

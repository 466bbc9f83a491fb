package com.dortarix.anysend;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dortarix.anysend.uhf.c0";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uhf_c0";
  public static final int VERSION_CODE = 10612;
  public static final String VERSION_NAME = "1.6.12-UHF-C0";
  public static final boolean DEFAULT_RFID_STATE = true;
  public static final boolean DEFAULT_SHOW_NOTIFCAION = true;
  public static final String RFID_READER = "UhfReader";
}

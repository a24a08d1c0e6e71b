package com.tapsdk.billboard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tapsdk.billboard";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_SERVER_URL_CN = "https://{client_id}.billboard-cn.example";
  public static final String BASE_SERVER_URL_IO = "https://{client_id}.billboard-io.example";
  public static final String BASE_WEB_URL_IO = "https://{client_id}.billboard-io.example";
  public static final String BASE_TRACK_URL_CN = "https://track-cn.example";
  public static final String BASE_TRACK_URL_IO = "https://track-io.example";
  public static final int SDK_VERSION_CODE = 31802001;
  public static final String SDK_VERSION_NAME = "3.18.2";
  public static final String VERSION_NAME = "3.18.2";
  public static final int VERSION_CODE = 31802001;
}

/*
 * Holds compile-time build and version constants, including the database version, read elsewhere
 * as static final values.
 */
package com.tordezo.tool;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qualeren.english";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.2";
  public static final int DB_VERSION = 6;
}

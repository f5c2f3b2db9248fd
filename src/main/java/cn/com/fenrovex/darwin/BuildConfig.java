package cn.com.fenrovex.darwin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cn.com.fenrovex.darwin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 80370;
  public static final String VERSION_NAME = "2.3.8";
  public static final String CHANNEL = "";
}

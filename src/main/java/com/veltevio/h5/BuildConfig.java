package com.veltevio.h5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.waterdrop.ryjqbt.flyfunny";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flyfunnybt";
  public static final int VERSION_CODE = 1003;
  public static final String VERSION_NAME = "1.0.0.3";
  public static final boolean NEED_LOAD_ACTIVITY = false;
}

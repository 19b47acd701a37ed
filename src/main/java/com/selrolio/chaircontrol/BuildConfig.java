package com.selrolio.chaircontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.Lumen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Lumen";
  public static final int VERSION_CODE = 86;
  public static final String VERSION_NAME = "4.2.2";
  public static final String BASE_URL = "https://chair-backend.example/";
  public static final double HEAT_BUTTON_HEIGHT_MULT = 9.2D;
  public static final double HEAT_BUTTON_WIDTH_MULT = 3.6D;
  public static final double HOME_BUTTON_SIZE_MULT = 1.1D;
  public static final double IMAGE_BUTTON_DENSITY_MULT = 16.055D;
  public static final double IMAGE_BUTTON_SUBTRACTOR = 0.89D;
  public static final double IMAGE_BUTTON_WIDTH_MULT = 1.0034D;
  public static final double MISSING_BUTTON_DENSITY_MULT = 23.274D;
  public static final double MISSING_BUTTON_SUBTRACTOR = 12.05D;
  public static final double MISSING_BUTTON_WIDTH_MULT = 0.7881D;
  public static final double RECLINE_BUTTON_HEIGHT_DENOMINATOR = 9.0D;
  public static final double RECLINE_BUTTON_HEIGHT_MULT = 14.6D;
  public static final double RECLINE_BUTTON_WIDTH_MULT = 4.6D;
  public static final double RECLINE_BUTTON_WIDTH_NUMERATOR = 16.0D;
  public static final String CUP_HOLDER_SERVICE = "e34d5ea3-29a5-11e6-bdf4-0800200c9a66";
  public static final String DEVICE_NAME = "Recliner";
  public static final String HEAT_SERVICE = "e34d5ea1-29a5-11e6-bdf4-0800200c9a66";
  public static final String MASSAGE_SERVICE = "e34d5ea2-29a5-11e6-bdf4-0800200c9a66";
  public static final String POWER_RECLINE_SERVICE = "e34d5ea0-29a5-11e6-bdf4-0800200c9a66";
}

package tech.dorbevex.retailer;

public final class BuildConfig {
  public static final String API_BASE_URL = "https://backend.example/";
  public static final String APPLICATION_ID = "tech.dorbevex.retailer.staging";
  public static final String BUILD_TYPE = "staging";
  public static final String CASHFREE_DEFAULT_ENV = "SANDBOX";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0-rc1-staging";
}

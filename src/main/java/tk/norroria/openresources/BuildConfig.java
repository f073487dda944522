package tk.norroria.openresources;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tk.norroria.openresources";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210030401;
  public static final String VERSION_NAME = "3.4.1";
}

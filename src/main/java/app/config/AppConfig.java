/*
 * Compile-time constants for the app: its application id, build type, version code, switches for
 * debug mode and crash reporting, a configuration note, and the base service URL.
 */
package app.config;

public final class AppConfig {

    public static final String APPLICATION_ID = "com.xq.shoujisuo";
    public static final String FLAVOR = "";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = 260409;
    public static final boolean DEBUG_MODE = false;
    public static final boolean CRASH_REPORT_ENABLED = false;

    public static final String BUGLY_APP_ID_NOTE = "请自行替换 Bugly 上面的 AppID";

    public static final String BASE_URL = "https://service.example/baseapi/";
}

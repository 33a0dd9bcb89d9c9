package app.config;

/**
 * 服务器地址：AppConfig.BASE_URL, unless the Java system property {@link #PROPERTY} names another
 * (read once). Tests and the start set it to the backend stand-in on this machine.
 */
public final class ServerUrls {

    public static final String PROPERTY = "shoujisuo.baseUrl";

    private static final String BASE_URL = System.getProperty(PROPERTY, AppConfig.BASE_URL);

    private ServerUrls() {}

    public static String getBaseUrl() {
        return BASE_URL;
    }
}

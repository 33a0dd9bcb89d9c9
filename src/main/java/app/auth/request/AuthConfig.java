package app.auth.request;

/**
 * The number-auth SDK's settings: the device id that its exception reports name.
 */
public final class AuthConfig {

    public static String deviceId;

    private AuthConfig() {}
}

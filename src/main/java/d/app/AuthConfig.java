package d.app;

/**
 * 一键登录配置：U-Verify 的 SDK 密钥，以及最近一次取号的结果
 */
public final class AuthConfig {

    /** The U-Verify SDK secret; it is not part of the source, so none is set. */
    public static String authSdkInfo;

    /** The last answer of the token request (the token, or the failure message). */
    public static String lastMessage;

    private AuthConfig() {}

    public interface LoginCallback {

        /** The token answer as JSON, or null when no token was had. */
        void onResult(String jsonObject);
    }
}

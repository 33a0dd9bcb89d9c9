/*
 * Logout call with no parameters and no Authorization header.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 退出登录
 */
public final class LogoutRequest implements IRequestApi {

    @Override
    public String getApi() {
        return "user/logout";
    }
}

package app.net.request;

import d.p.d.j.b;

/**
 * 退出登录
 */
public final class LogoutRequest implements b {

    /**
     * Holds no Authorization field, unlike the app/v1/kidlock requests.
     */
    @Override
    public String b() {
        return "user/logout";
    }
}

package app.net.request;

import app.config.ServerUrls;
import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;
import d.p.d.j.d_2;

/**
 * 用户信息
 */
public class UserInfoRequest implements d_2, b {

    @a_2
    private String Authorization;

    public UserInfoRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    /**
     * Reads ServerUrls.getBaseUrl() on each call, the same value that ApiConfig.a() returns.
     */
    @Override
    public String a() {
        return ServerUrls.getBaseUrl();
    }

    @Override
    public String b() {
        return "app/v1/kidlock/user/getUserInfo";
    }
}

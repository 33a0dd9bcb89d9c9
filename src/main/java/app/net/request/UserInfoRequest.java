/*
 * Fetches the user's info with the session token. It is the only request here that also implements
 * IRequestHost, so it supplies its own host for this call.
 */
package app.net.request;

import app.config.ServerUrls;
import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHost;

/**
 * 用户信息
 */
public class UserInfoRequest implements IRequestHost, IRequestApi {

    @HttpHeader
    private String Authorization;

    /**
     * The token is captured once, at construction.
     */
    public UserInfoRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    /**
     * Reads ServerUrls.getBaseUrl() on each call, the same value that ApiConfig.getHost() returns.
     */
    @Override
    public String getHost() {
        return ServerUrls.getBaseUrl();
    }

    @Override
    public String getApi() {
        return "app/v1/kidlock/user/getUserInfo";
    }
}

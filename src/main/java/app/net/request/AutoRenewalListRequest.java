package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 自动续费的列表管理
 */
public final class AutoRenewalListRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;

    /**
     * The token is read from UserSession when the object is created, not when getApi() is called.
     */
    public AutoRenewalListRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String getApi() {
        return "app/v1/kidlock/automaticRenewal/list";
    }
}

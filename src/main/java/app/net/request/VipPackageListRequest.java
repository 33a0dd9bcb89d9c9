/*
 * Lists VIP packages; although its path starts with open/, it still sends the session's Bearer
 * token, which is read from UserSession at construction.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 会员包列表
 */
public class VipPackageListRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;

    public VipPackageListRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String getApi() {
        return "open/app/v1/kidlock/vip/getVipPackageList";
    }
}

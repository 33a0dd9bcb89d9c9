/*
 * Reads the current user's VIP info; its only field is the Authorization header, filled from
 * UserSession when the object is constructed.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 获取会员信息
 */
public class VipInfoRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;

    public VipInfoRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String getApi() {
        return "app/v1/kidlock/vip/getVipInfo";
    }
}

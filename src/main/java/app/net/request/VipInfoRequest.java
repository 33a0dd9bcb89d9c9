package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 获取会员信息
 */
public class VipInfoRequest implements b {

    @a_2
    private String Authorization;

    /**
     * A request object created before a token refresh keeps the old token.
     */
    public VipInfoRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String b() {
        return "app/v1/kidlock/vip/getVipInfo";
    }
}

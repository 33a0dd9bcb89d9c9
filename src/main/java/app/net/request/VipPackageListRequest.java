package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 会员包列表
 */
public class VipPackageListRequest implements b {

    @a_2
    private String Authorization;

    /**
     * Holds a token even though its path begins with open/, unlike the other open/ requests here.
     */
    public VipPackageListRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String b() {
        return "open/app/v1/kidlock/vip/getVipPackageList";
    }
}

package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 自动续费的列表管理
 */
public final class AutoRenewalListRequest implements b {

    @a_2
    private String Authorization;

    /**
     * The token is read from UserSession when the object is created, not when b() is called.
     */
    public AutoRenewalListRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    @Override
    public String b() {
        return "app/v1/kidlock/automaticRenewal/list";
    }
}

package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 自动续费退订
 */
public final class AutoRenewalCancelRequest implements b {

    @a_2
    private String Authorization;
    private int resAutomaticRenewalId;

    /**
     * The token is read once here, so an object built before the token changes keeps the old
     * value.
     */
    public AutoRenewalCancelRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    public AutoRenewalCancelRequest setResAutomaticRenewalId(int resAutomaticRenewalId) {
        this.resAutomaticRenewalId = resAutomaticRenewalId;
        return this;
    }

    @Override
    public String b() {
        return "app/v1/kidlock/automaticRenewal/cancel";
    }
}

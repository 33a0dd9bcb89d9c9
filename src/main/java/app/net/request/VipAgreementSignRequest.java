package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 生成签约订单
 */
public final class VipAgreementSignRequest implements b {

    @a_2
    private String Authorization;
    /**
     * 会员服务包id
     */
    private int resVipPackageId;
    /**
     * 支付平台类型
     */
    private int payPlatformType;

    /**
     * The token is captured once at construction. resVipPackageId and payPlatformType stay 0 if
     * their setters are never called.
     */
    public VipAgreementSignRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    public VipAgreementSignRequest setPayPlatformType(int payPlatformType) {
        this.payPlatformType = payPlatformType;
        return this;
    }

    public VipAgreementSignRequest setResVipPackageId(int resVipPackageId) {
        this.resVipPackageId = resVipPackageId;
        return this;
    }

    @Override
    public String b() {
        return "app/v1/kidlock/vip/generateAgreementSign";
    }
}

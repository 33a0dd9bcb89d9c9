/*
 * Creates a signing order for a VIP package. The package id and the pay platform type come from
 * chained setters, and the session token is sent as a Bearer Authorization header.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 生成签约订单
 */
public final class VipAgreementSignRequest implements IRequestApi {

    @HttpHeader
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
     * The token is read here once, so a request built before the token changes still sends the old
     * token.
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
    public String getApi() {
        return "app/v1/kidlock/vip/generateAgreementSign";
    }
}

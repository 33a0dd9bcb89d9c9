package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 获取支付参数
 */
public class PayParamRequest implements b {
    @a_2
    private String Authorization;
    /**
     * 支付交易id
     */
    private int payTradeId;

    /**
     * 支付平台类型
     */
    private int payPlatformType;

    /**
     * The token is captured once here. payTradeId and payPlatformType are ints, so an unset one is
     * 0 rather than absent.
     */
    public PayParamRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }


    public PayParamRequest setPayPlatformType(int payPlatformType) {
        this.payPlatformType = payPlatformType;
        return this;
    }

    public PayParamRequest setPayTradeId(int payTradeId) {
        this.payTradeId = payTradeId;
        return this;
    }

    @Override
    public String b() {
        return "app/v1/kidlock/payTrade/generatePayParam";
    }
}

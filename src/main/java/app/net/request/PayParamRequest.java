/*
 * Asks for the payment parameters of an existing pay trade. The trade id and the pay platform type
 * come from chained setters, and the session token goes in the Authorization header.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 获取支付参数
 */
public class PayParamRequest implements IRequestApi {
    @HttpHeader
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
     * The token is read from UserSession once, when the object is created.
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
    public String getApi() {
        return "app/v1/kidlock/payTrade/generatePayParam";
    }
}

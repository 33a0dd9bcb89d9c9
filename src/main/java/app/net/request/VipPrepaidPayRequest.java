/*
 * Creates a prepaid pay trade for one VIP package, whose id comes from the chained setter, and
 * sends the session's Bearer token, which is read once at construction.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 生成预支付交易
 */
public class VipPrepaidPayRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;
    /**
     * 套餐id
     */
    private int resVipPackageId;

    public VipPrepaidPayRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }


    /**
     * An id that is never set stays 0.
     */
    public VipPrepaidPayRequest setResVipPackageId(int resVipPackageId) {
        this.resVipPackageId = resVipPackageId;
        return this;
    }

    @Override
    public String getApi() {
        return "app/v1/kidlock/vip/generatePrepaidPayTrade";
    }
}

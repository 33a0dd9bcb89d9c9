/*
 * Cancels one automatic renewal, chosen by the id given to the chained setter, and sends the
 * session token in the Authorization header.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 自动续费退订
 */
public final class AutoRenewalCancelRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;
    private int resAutomaticRenewalId;

    /**
     * The token is read once here, not when the request is sent.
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
    public String getApi() {
        return "app/v1/kidlock/automaticRenewal/cancel";
    }
}

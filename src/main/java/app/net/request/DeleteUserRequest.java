/*
 * Describes the account deletion call, sent with the session's Bearer token and the confirmation
 * text set through the chained setter.
 */
package app.net.request;

import app.data.bean.UserSession;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;

/**
 * 删除用户
 */
public final class DeleteUserRequest implements IRequestApi {

    @HttpHeader
    private String Authorization;
    /** 确认验证文字 */
    private String confirmText;

    /**
     * The token is captured when the object is built, not when it is sent.
     */
    public DeleteUserRequest() {
        // 添加 Token
        Authorization = "Bearer " + UserSession.getInstance().getToken();
    }

    public DeleteUserRequest setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    public String getApi() {
        return "app/v1/kidlock/user/deleteUser";
    }
}

package app.net.request;

import app.data.bean.UserSession;
import d.p.d.g.a_2;
import d.p.d.j.b;

/**
 * 删除用户
 */
public final class DeleteUserRequest implements b {

    @a_2
    private String Authorization;
    /** 确认验证文字 */
    private String confirmText;

    /**
     * The token is captured at construction, and a null token gives the text "Bearer null".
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
    public String b() {
        return "app/v1/kidlock/user/deleteUser";
    }
}

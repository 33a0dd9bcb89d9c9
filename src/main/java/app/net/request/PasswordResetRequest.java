/*
 * Holds the phone, verification code and new password for the password change call; each setter
 * returns this, so all three can be set in one chained expression, in any order.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 修改密码
 */
public final class PasswordResetRequest implements IRequestApi {

    private String phone;
    private String code;
    private String password;

    public PasswordResetRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public PasswordResetRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public PasswordResetRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getApi() {
        return "user/password";
    }
}

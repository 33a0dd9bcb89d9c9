/*
 * Registration call carrying the phone, verification code and password; each setter stores its
 * value and returns this for chaining, and no token header is attached.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 注册
 */
public final class RegisterRequest implements IRequestApi {

    private String phone;
    private String code;
    private String password;

    public RegisterRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getApi() {
        return "user/register";
    }
}

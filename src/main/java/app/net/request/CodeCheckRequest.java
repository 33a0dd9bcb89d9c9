/*
 * Sends a phone number and a verification code to the code check call; both setters return this
 * for chaining, and no token header is added.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 验证码校验
 */
public final class CodeCheckRequest implements IRequestApi {

    private String phone;
    private String code;

    public CodeCheckRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public CodeCheckRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getApi() {
        return "code/checkout";
    }
}

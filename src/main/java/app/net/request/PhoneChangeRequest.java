/*
 * Changes the account phone number, sending the new phone with its code and a preCode; the setters
 * chain, and any value left unset stays at Java's default of null.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 更换手机号
 */
public final class PhoneChangeRequest implements IRequestApi {

    private String phone;
    private String code;
    private String preCode;

    public PhoneChangeRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public PhoneChangeRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }


    public PhoneChangeRequest setPreCode(String preCode) {
        this.preCode = preCode;
        return this;
    }

    @Override
    public String getApi() {
        return "user/phone";
    }
}

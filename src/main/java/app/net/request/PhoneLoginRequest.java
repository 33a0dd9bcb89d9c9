/*
 * Phone login call carrying the phone number and SMS code from its chained setters; like the other
 * login and code requests, it adds no Authorization header.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 手机登录
 */
public class PhoneLoginRequest implements IRequestApi {

    private String phoneNumber;
    private String smsCode;

    public PhoneLoginRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public PhoneLoginRequest setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        return this;
    }

    @Override
    public String getApi() {
        return "open/app/v1/kidlock/phoneLogin";
    }
}

package app.net.request;

import d.p.d.j.b;

/**
 * 手机登录
 */
public class PhoneLoginRequest implements b {

    private String phoneNumber;
    private String smsCode;

    /**
     * Both fields stay null until set, and this login request holds no Authorization token.
     */
    public PhoneLoginRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public PhoneLoginRequest setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        return this;
    }

    @Override
    public String b() {
        return "open/app/v1/kidlock/phoneLogin";
    }
}

package app.net.request;

import d.p.d.j.b;

/**
 * 获取短信验证码
 */
public class SmsCodeRequest implements b {

    private String phoneNumber;


    /**
     * phoneNumber stays null if it is not set; returns this for chaining.
     */
    public SmsCodeRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @Override
    public String b() {
        return "open/app/v1/kidlock/sendSmsCode";
    }
}

/*
 * Asks for an SMS code to be sent to the phone number given through the chained setter, with no
 * token header.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 获取短信验证码
 */
public class SmsCodeRequest implements IRequestApi {

    private String phoneNumber;


    public SmsCodeRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @Override
    public String getApi() {
        return "open/app/v1/kidlock/sendSmsCode";
    }
}

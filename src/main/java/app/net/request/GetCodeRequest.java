/*
 * Requests a verification code for one phone number set through the chained setter, with no token
 * header.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 获取验证码
 */
public final class GetCodeRequest implements IRequestApi {

    private String phone;

    public GetCodeRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getApi() {
        return "code/get";
    }
}

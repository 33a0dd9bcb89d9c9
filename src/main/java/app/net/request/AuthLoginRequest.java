/*
 * Holds the parameters of the authorization login call: chained setters fill the auth type, auth
 * mode type and data string. Unlike the token-bearing requests, it adds no Authorization header.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 授权登录
 */
public class AuthLoginRequest implements IRequestApi {

    private int authType;

    private String data;

    private int authModeType;

    public AuthLoginRequest setAuthModeType(int authModeType) {
        this.authModeType = authModeType;
        return this;
    }

    public AuthLoginRequest setAuthType(int authType) {
        this.authType = authType;
        return this;
    }

    public AuthLoginRequest setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public String getApi() {
        return "open/app/v1/kidlock/authLogin";
    }
}

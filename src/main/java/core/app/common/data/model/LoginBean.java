package core.app.common.data.model;

import app.data.bean.TokenResponse;

/**
 * 登录接口返回：code、msg，登录成功时 data 里带 token
 */
public class LoginBean {

    private int code;
    private String msg;
    private TokenResponse data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The token in data; null when the login was refused. */
    public String getToken() {
        return data == null ? null : data.getToken();
    }
}

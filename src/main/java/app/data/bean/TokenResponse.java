/*
 * Carries a login token that can be read but has no setter.
 */
package app.data.bean;

import java.io.Serializable;

public final class TokenResponse implements Serializable {
    // 用户登录 Token
    private String token;

    public String getToken() {
        return this.token;
    }
}

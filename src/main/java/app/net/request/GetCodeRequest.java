package app.net.request;

import d.p.d.j.b;

/**
 * 获取验证码
 */
public final class GetCodeRequest implements b {

    private String phone;

    /**
     * Returns this for chaining, and phone stays null if it is never set.
     */
    public GetCodeRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String b() {
        return "code/get";
    }
}

package app.net.request;

import d.p.d.j.b;

/**
 * 验证码校验
 */
public final class CodeCheckRequest implements b {

    private String phone;
    private String code;

    /**
     * Fields stay null unless set, and each setter returns this.
     */
    public CodeCheckRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public CodeCheckRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String b() {
        return "code/checkout";
    }
}

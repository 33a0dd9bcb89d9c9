package com.bytedance.sdk.openadsdk;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public class CSJAdError {

    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

// Stand-in for Umeng U-Verify's token result (a sign-in service, not rebuilt here).
package com.umeng.umverify.model;

public class UMTokenRet {

    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}

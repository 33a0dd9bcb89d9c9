// Stand-in for Umeng U-Verify's token listener (a sign-in service, not rebuilt here).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

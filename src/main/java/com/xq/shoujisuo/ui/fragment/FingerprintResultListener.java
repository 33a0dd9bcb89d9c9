/*
 * Handles the outcome of a fingerprint prompt for a SettingFragment. Only success changes state:
 * it switches the fragment's fingerprint setting on and stores both unlock flags. Every other
 * outcome just shows a toast.
 */
package com.xq.shoujisuo.ui.fragment;

import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.toast.ToastUtils;

public class FingerprintResultListener implements FingerprintActivity.FingerprintCallback{
    public final SettingFragment fragment;
    
    public FingerprintResultListener(final SettingFragment f)
    {
        fragment=f;
    }
    
    @Override
    public void onSuccess() {
        
        ToastUtils.show("开启指纹解锁");
        SettingFragment.setFingerprintEnabled(fragment,true);
        // 指纹解锁
        CacheToolsUtil.getInstance().putBoolean("useUnlock", true);
        CacheToolsUtil.getInstance().putBoolean("useFingerprint", true);
    }
    
    @Override
    public void onFailed() {
        ToastUtils.show("指纹认证失败，请重试");
    }
    
    @Override
    public void onError(int errorCode, String errString) {
        // errorCode and errString are ignored here, and an error shows the same message as a
        // cancel.
        ToastUtils.show("指纹传感器暂时不可用");
    }
    
    @Override
    public void onCancelled() {
        ToastUtils.show("指纹传感器暂时不可用");
    }
}

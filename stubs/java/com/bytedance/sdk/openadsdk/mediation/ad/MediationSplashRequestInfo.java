package com.bytedance.sdk.openadsdk.mediation.ad;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public abstract class MediationSplashRequestInfo {

    public MediationSplashRequestInfo(String adnName, String appId, String appKey, String codeId) {}
}

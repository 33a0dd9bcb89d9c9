package com.bytedance.sdk.openadsdk.mediation.ad;

/* Stand-in for the bytedance ad SDK (ad services are not rebuilt here): it never has an ad. */
public class MediationAdSlot {

    public static class Builder {

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}

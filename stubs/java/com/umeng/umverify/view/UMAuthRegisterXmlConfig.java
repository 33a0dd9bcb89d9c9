// Stand-in for Umeng U-Verify's custom layout config (a sign-in service, not rebuilt here): holds the layout and its delegate.
package com.umeng.umverify.view;

public final class UMAuthRegisterXmlConfig {

    private UMAuthRegisterXmlConfig() {}

    public static final class Builder {

        public Builder setLayout(int layoutId, UMAbstractPnsViewDelegate delegate) {
            return this;
        }

        public UMAuthRegisterXmlConfig build() {
            return new UMAuthRegisterXmlConfig();
        }
    }
}

/*
 * Presents a PreLoginResultListener as a TokenResultListener, tagging each outcome with the key
 * fixed at construction. Success forwards only the key and ignores the incoming string, while
 * failure forwards the key together with the incoming string. Any exception from the wrapped
 * listener is reported. Its behaviour matches PreLoginResultWrapper line for line.
 */
package com.mobile.auth.gatewayauth;

import app.monitor.ExceptionReporter;

public class TokenResultWrapper implements TokenResultListener {
    public final String key;
    public final PreLoginResultListener listener;
    public final PhoneNumberAuthHelper mAuthHelper;

    public TokenResultWrapper(PhoneNumberAuthHelper mAuthHelper, PreLoginResultListener listener, String key) {
        this.mAuthHelper = mAuthHelper;
        this.listener = listener;
        this.key = key;
    }

    @Override // com.mobile.auth.gatewayauth.TokenResultListener
    public void onTokenSuccess(String ret) {
        try {
            this.listener.onTokenSuccess(this.key);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }

    @Override // com.mobile.auth.gatewayauth.TokenResultListener
    public void onTokenFailed(String ret) {
        try {
            this.listener.onTokenFailed(this.key, ret);
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
    }
}

/*
 * Holds the client id and app key as process-wide static strings. Both start empty. AuthManager's
 * init sets them once and treats a non-empty client id as already initialized.
 */
package com.dallatec.util;

import app.monitor.ExceptionReporter;

public class SdkConfig {
    /**
     * initSdk only accepts a first initialization while this is empty. Setting it back to empty
     * would let init run again.
     */
    private static String clientId = "";
    private static String appKey = "";

    public SdkConfig() {
    }

    public static String getClientId() {
        try {
            return clientId;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static void setClientId(String clientId) {
        try {
            SdkConfig.clientId = clientId;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public static String getAppKey() {
        try {
            return appKey;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static void setAppKey(String appKey) {
        try {
            SdkConfig.appKey = appKey;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}

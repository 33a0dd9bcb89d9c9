/*
 * Holds a phone number, a vendor and a protocol name and URL as four mutable strings, with plain
 * getters, setters and a toString. Each method wraps its body in a catch of Throwable that hands
 * the error to ExceptionReporter.report, so nothing propagates to callers; getters and toString
 * then return null.
 */
package app.auth.model;

import app.monitor.ExceptionReporter;

public class LoginPhoneInfo {
    /**
     * All four fields start as null and stay null until their setter runs, since the class
     * declares no constructor that fills them.
     */
    private String phoneNumber;
    private String vendor;
    private String protocolName;
    private String protocolUrl;

    // Getters
    public String getPhoneNumber() {
        try {
            return phoneNumber;
        } catch (Throwable e) {
            // A null return here can mean either an unset field or a reported failure; callers
            // cannot tell which.
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getProtocolName() {
        try {
            return protocolName;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getProtocolUrl() {
        try {
            return protocolUrl;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public String getVendor() {
        try {
            return vendor;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    // Setters
    public void setPhoneNumber(String phoneNumber) {
        // Stores the argument as given, null included, with no validation, trimming or copying.
        try {
            this.phoneNumber = phoneNumber;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setProtocolName(String protocolName) {
        try {
            this.protocolName = protocolName;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setProtocolUrl(String protocolUrl) {
        try {
            this.protocolUrl = protocolUrl;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setVendor(String vendor) {
        try {
            this.vendor = vendor;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public String toString() {
        try {
            // Null fields print inside the quotes, for example phoneNumber='null', and values are
            // not escaped, so an embedded quote appears as is.
            return "LoginPhoneInfo{" +
                    "phoneNumber='" + phoneNumber + '\'' +
                    ", vendor='" + vendor + '\'' +
                    ", protocolName='" + protocolName + '\'' +
                    ", protocolUrl='" + protocolUrl + '\'' +
                    '}';
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}

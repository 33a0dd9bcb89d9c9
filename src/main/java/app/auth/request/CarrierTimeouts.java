package app.auth.request;

import app.monitor.ExceptionReporter;

public class CarrierTimeouts {
    // Timeout in milliseconds per carrier code; 0 for unknown codes, -1 on error.
    public static long getTimeoutFor(String carrierType) {
        try {
            // A null code makes the switch throw, so it ends in the -1 path.
            switch (carrierType) {
            case "cm_zyhl":
                return 20000;
            case "cu_xw":
            case "ct_sjl":
                return 600000;
            default:
                return 0;
        }
    } catch (Throwable ex) {
        ExceptionReporter.report(ex);
        return -1;
    }
}
}

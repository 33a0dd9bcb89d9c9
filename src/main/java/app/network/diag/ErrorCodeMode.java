package app.network.diag;

/**
 * Whether the number-auth SDK reports its own 6000xx result codes (true) or the carrier's -100xx
 * ones (false).
 */
public final class ErrorCodeMode {

    public static boolean extended;

    private ErrorCodeMode() {}
}

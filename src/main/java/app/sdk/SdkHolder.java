package app.sdk;

/**
 * The number-auth SDK once it is initialised. Nothing in this app initialises it, so it stays null
 * and exceptions are only logged (ExceptionReporter).
 */
public final class SdkHolder {

    public static volatile Object instance;

    private SdkHolder() {}
}

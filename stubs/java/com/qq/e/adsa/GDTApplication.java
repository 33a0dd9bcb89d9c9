package com.qq.e.adsa;

/** Stand-in for the ad/analytics library's application hook (ad services are not rebuilt here). */
public final class GDTApplication {

    private static final GDTApplication INSTANCE = new GDTApplication();

    private GDTApplication() {}

    public static GDTApplication getInstance() {
        return INSTANCE;
    }

    /** Starts the ad SDKs after consent; the stand-ins need no start. */
    public void config() {}
}

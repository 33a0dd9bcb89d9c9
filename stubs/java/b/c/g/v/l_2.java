package b.c.g.v;

/**
 * Stand-in for an obfuscated ad-library call that the launch page makes after the ad
 * configuration; what it does can't be known from its one caller, and the ad stand-ins need it
 * to do nothing.
 */
public final class l_2 {

    private l_2() {}

    public static void I(long delayMillis) {}
}

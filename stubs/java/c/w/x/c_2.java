package c.w.x;

import android.app.Activity;

/**
 * Stand-in for an obfuscated ad-library call that the home screen makes under one ad setting;
 * what it does can't be known from its one caller, and the ad stand-ins need it to do nothing.
 */
public final class c_2 {

    private c_2() {}

    public static void b(Activity activity, int first, int second) {}
}

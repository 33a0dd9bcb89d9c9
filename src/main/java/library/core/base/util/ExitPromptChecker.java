package library.core.base.util;

import android.os.SystemClock;

/**
 * Tells a second press (of back, say) within two seconds of the first from a first press.
 */
public final class ExitPromptChecker {

    private static final long WINDOW_MILLIS = 2000;

    private static long lastPress = -WINDOW_MILLIS;

    private ExitPromptChecker() {}

    public static boolean isSecondPress() {
        long now = SystemClock.uptimeMillis();
        if (now - lastPress < WINDOW_MILLIS) {
            lastPress = -WINDOW_MILLIS;
            return true;
        }
        lastPress = now;
        return false;
    }
}

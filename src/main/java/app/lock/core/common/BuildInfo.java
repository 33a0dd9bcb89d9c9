package app.lock.core.common;

import app.config.AppConfig;

/** The build's channel and debug flag, from {@link AppConfig}. */
public final class BuildInfo {

    private BuildInfo() {}

    public static String getChannel() {
        return AppConfig.FLAVOR;
    }

    public static boolean isDebug() {
        return AppConfig.DEBUG_MODE;
    }
}

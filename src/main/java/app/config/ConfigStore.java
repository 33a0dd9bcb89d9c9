package app.config;

import android.text.TextUtils;
import android.util.Log;

/**
 * The number-auth SDK's log: each entry's parts are joined and written to logcat.
 */
public final class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {}

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public void log(String... parts) {
        Log.i("AuthSDK", TextUtils.join("", parts));
    }
}

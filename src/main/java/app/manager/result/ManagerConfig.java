/*
 * Holds an Android Context and a ConfigStore given at construction; the constructor just stores
 * both and reports any Throwable to ExceptionReporter.
 */
package app.manager.result;

import android.content.Context;
import app.config.ConfigStore;
import app.monitor.ExceptionReporter;

public class ManagerConfig {

    private Context context;
    private ConfigStore settings;

    public ManagerConfig(Context context, ConfigStore settings) {
        try {
            this.context = context;
            this.settings = settings;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

}

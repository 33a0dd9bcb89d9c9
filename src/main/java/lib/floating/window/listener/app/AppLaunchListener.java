package lib.floating.window.listener.app;

/**
 * Opens an app by its package name: the kid launcher's app pages hand a tapped app here, and the
 * per-app time limit badge uses it to go back to its app.
 */
public interface AppLaunchListener {

    void launchApp(String packageName);
}

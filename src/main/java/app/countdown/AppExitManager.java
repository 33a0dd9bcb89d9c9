package app.countdown;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities (registered with the application) so that they can all be
 * closed at once.
 */
public final class AppExitManager implements Application.ActivityLifecycleCallbacks {

    private static final AppExitManager INSTANCE = new AppExitManager();

    private final List<Activity> activities = new ArrayList<>();
    /** Screens now started (between onStart and onStop), i.e. shown. */
    private int startedActivities;

    private AppExitManager() {}

    public static AppExitManager getInstance() {
        return INSTANCE;
    }

    /** Leaves the app: every open screen is closed. */
    public void exitApp() {
        finishAllActivities();
    }

    /** True while a screen of the app is shown. */
    public boolean hasStartedActivity() {
        return startedActivities > 0;
    }

    /** Closes every open screen but those of the given classes. */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!java.util.Arrays.asList(keep).contains(activity.getClass())) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}

package com.xq.shoujisuo.ui.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The windows that services put over other apps, and the starts they ask for. */
public final class Overlays {

    private Overlays() {}

    /** Every overlay window now shown, whichever service added it. */
    public static List<View> shown() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The view with this id in the overlays shown, or null. */
    public static <T extends View> T find(int id) {
        for (View window : shown()) {
            T view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    static void click(int id) {
        find(id).performClick();
    }

    /** The next start asked for of that service, skipping others; null when none. */
    public static Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** True when the app asked to show the home screen. */
    static boolean wentHome() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
        }
        return false;
    }
}

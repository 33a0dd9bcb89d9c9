package com.xq.shoujisuo.ui.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.xq.shoujisuo.R;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The windows that services put over other apps, and the starts they ask for. */
final class Overlays {

    private Overlays() {}

    /** Every overlay window now shown, whichever service added it. */
    static List<View> shown() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The view with this id in the overlays shown, or null. */
    static <T extends View> T find(int id) {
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

    /** Types the digits on the password overlay's keypad. */
    static void typePassword(String digits) {
        ViewGroup keyboard = find(R.id.nk_enter_password_keyboard);
        for (char digit : digits.toCharArray()) {
            key(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** Presses the keypad's cancel key. */
    static void cancelPassword() {
        key(find(R.id.nk_enter_password_keyboard), "取消").performClick();
    }

    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View key = child instanceof ViewGroup ? key((ViewGroup) child, label)
                    : child instanceof TextView && label.contentEquals(((TextView) child).getText()) ? child : null;
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    /** The next start asked for of that service, skipping others; null when none. */
    static Intent nextStarted(Class<?> service) {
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

/*
 * Drives the accessibility guard under Robolectric by feeding it window-state events and reading
 * back the global actions it performs and the tip overlay it shows. Before each test, connect()
 * stores a password, grants overlay permission, and creates and connects the service. windowShown
 * clears the recorded actions, sends one event and idles the main looper, so actions the guard
 * posts with a delay are also counted. Cache flags written during a test change which rules apply,
 * so each test's steps must run in the order written.
 */
package com.xq.shoujisuo.ui.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static com.xq.shoujisuo.ui.service.Overlays.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.KeyPresses;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The accessibility guard: it blocks the screens its rules name, and sends settings to the password lock. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheToolsUtil cache = CacheToolsUtil.getInstance();
    private KidAccessibilityService guard;

    @Before
    public void connect() {
        // Overlay permission is reported as granted before the service exists, so the tip and
        // password windows it adds can be found through Overlays.find.
        ShadowSettings.setCanDrawOverlays(true);
        // This is the password typed on the password keyboard in the settings test.
        cache.putString("myPassword", "1234");
        guard = Robolectric.buildService(KidAccessibilityService.class).create().get();
        // Building and creating the service does not connect it, so the connection callback is
        // called by hand.
        guard.onServiceConnected();
    }

    /** A window of that app and class comes up; the global actions the guard took then. */
    private List<Integer> windowShown(String packageName, String className, String text) {
        // Clearing first makes the returned list hold only what this one event caused.
        shadowOf(guard).getGlobalActionsPerformed().clear();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        event.getText().add(text);
        guard.onAccessibilityEvent(event);
        // The 300 ms idle runs actions the guard posts after a delay; the third action expected
        // for the uninstaller comes from this.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return shadowOf(guard).getGlobalActionsPerformed();
    }

    private static String tip() {
        TextView tip = find(R.id.tv_prevent_operation_tip);
        String text = tip == null ? null : tip.getText().toString();
        // The tip goes after 2 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return text;
    }

    @Test
    public void blocksWhatThePreventRulesSay() {
        // Rule 1 (the default): only while a lock is on.
        assertTrue(windowShown("com.android.systemui", "android.app.Dialog", "").isEmpty());
        cache.putBoolean("openTheTemporarilyUnlock", true);
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME), windowShown("com.android.systemui", "android.app.Dialog", ""));
        assertEquals("当前已阻止关机/重启对话框", tip());
        // Only BACK is checked here, since just the block itself matters for the voice assistant.
        assertTrue(windowShown("com.huawei.vassistant", "Main", "").contains(GLOBAL_ACTION_BACK));
        assertEquals("当前已阻止语音助手开启", tip());
        // Any other rule never blocks.
        cache.putInt("preventVoiceAssistantState", 0);
        assertTrue(windowShown("com.huawei.vassistant", "Main", "").isEmpty());
        // Rule 2: always.
        cache.putBoolean("openTheTemporarilyUnlock", false);
        // With the lock flag now off, a rule of 2 still blocks the uninstaller, which gives BACK,
        // HOME and then a delayed BACK.
        cache.putInt("preventUninstallState", 2);
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK),
                windowShown("com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity", "要卸载此应用吗？"));
        assertEquals("当前已阻止应用卸载", tip());
        // The power dialog's rule is still the default, so with no lock on it passes again.
        assertTrue(windowShown("com.android.systemui", "android.app.Dialog", "").isEmpty());
    }

    @Test
    public void settingsDuringALockInAdvancedModeAskThePassword() {
        cache.putBoolean("enableAdvancedMode", true);
        cache.putBoolean("openTheAllDayUnlock", true);

        // In advanced mode during an all-day lock, the settings screen is sent home and a password
        // lock is requested instead.
        assertEquals(List.of(GLOBAL_ACTION_HOME), windowShown("com.android.settings", "com.android.settings.Settings", ""));
        // nextStarted drains other service starts until it finds the lock's intent.
        Intent lock = Overlays.nextStarted(SelfLockService.class);
        assertNotNull(lock);
        // The password service is built from the very intent the guard asked for, so whatever the
        // guard put in it reaches the service.
        SelfLockService service = Robolectric.buildService(SelfLockService.class, lock).create().startCommand(0, 1).get();
        KeyPresses.type(find(R.id.nk_enter_password_keyboard), "1234");

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(find(R.id.nk_enter_password_keyboard));
        // The right password stops the lock, removes its keyboard, and reopens the settings
        // screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Two minutes without the lock.
        assertTrue(windowShown("com.android.settings", "com.android.settings.Settings", "").isEmpty());
        // No new lock is requested while the grace period lasts.
        assertNull(Overlays.nextStarted(SelfLockService.class));
    }
}

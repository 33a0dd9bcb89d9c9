/*
 * Robolectric tests drive the permission-settings screen and the other-settings screen through
 * their real views, then check both what the views show and what the screens wrote to the
 * process-wide CacheToolsUtil store. The permission test grants usage access, builds the activity
 * and reads each switch. It then taps every row and reads the action of the system page that row
 * started. After that it confirms the self-start dialog, grants overlays and pauses and resumes
 * the page so the switches are read again. The other-settings tests toggle the warning tone, drag
 * two seek bars with synthesized touches and put an image into the title bar.
 */
package com.xq.shoujisuo.ui.activity;

import static com.xq.shoujisuo.InstalledApps.grantUsageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The permission settings and the other settings, opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The same singleton the screens write through, so the tests read back exactly what a tap
     * stored.
     */
    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();

    /**
     * The findViewById result is cast to SwitchButton so that its checked state can be read.
     */
    private static boolean shown(PermissionSettingsActivity page, int switchId) {
        return ((SwitchButton) page.findViewById(switchId)).isChecked();
    }

    /** The system page opened by tapping a row. */
    private static String open(PermissionSettingsActivity page, int row) {
        // The click may post work, so the main looper is idled before the started intent is read.
        page.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedActivity call removes the intent it returns, so every call to open
        // sees only the page its own tap started.
        Intent next = shadowOf(page).getNextStartedActivity();
        // If no plain start was recorded, the row started its page for a result, and that
        // request's intent supplies the action instead.
        return next == null ? shadowOf(page).getNextStartedActivityForResult().intent.getAction() : next.getAction();
    }

    @Test
    public void permissionRowsShowWhatIsGrantedAndOpenTheirSystemPages() {
        // Usage access is granted before setup, so it is the only permission already granted when
        // the page first reads the switches.
        grantUsageAccess();
        ActivityController<PermissionSettingsActivity> controller = Robolectric.buildActivity(PermissionSettingsActivity.class).setup();
        PermissionSettingsActivity page = controller.get();
        assertTrue(shown(page, R.id.sb_apply_usage_setting_switch));
        assertFalse(shown(page, R.id.sb_float_windows_setting_switch));
        assertFalse(shown(page, R.id.sb_apply_self_starting_setting_switch));
        assertFalse(shown(page, R.id.sb_power_saving_starting_setting_switch));

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, open(page, R.id.sb_permission_settings_apply_usage));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open(page, R.id.sb_permission_settings_float_windows));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, open(page, R.id.sb_permission_settings_power_saving_optimization));
        // The self-starting row also opens a dialog, and the next line confirms it through its
        // "have set" button.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open(page, R.id.sb_permission_settings_apply_self_starting));
        ((BaseDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_self_ending_have_set).performClick();
        // Overlays are allowed only after the page has read them, so the pause and resume below
        // are what lead to the new state being shown.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();

        // A default of false means only a value the dialog button really stored can pass this
        // check.
        assertTrue(CACHE.getBoolean("selfStartsPermission", false));
        assertTrue(shown(page, R.id.sb_apply_self_starting_setting_switch));
        assertTrue(shown(page, R.id.sb_float_windows_setting_switch));
    }

    /** Drags a seek bar's thumb to a share of its track, as a finger does. */
    private static void slide(SeekBar bar, float share) {
        // The finger's x lies inside the padded track. For example, a 200 px bar with 10 px
        // padding on each side and a share of 0.8 gives 10 + 0.8 × 180 = 154.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The touch goes down at the bar's centre, moves to x and lifts there. The 10 ms and 20 ms
        // offsets keep the three events in time order.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void otherSettingsStoreToneVolumeAndTransparencyAsSet() {
        OtherSettingsActivity page = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        SwitchButton tone = page.findViewById(R.id.sb_auto_warning_tone);
        // On a fresh store the tone starts out on.
        assertTrue(tone.isChecked());

        // Tapping the row, not the switch itself, also flips the switch and stores the new value.
        // The read defaults to true, so the check fails if nothing was stored.
        page.findViewById(R.id.ll_other_settings_warning_tone).performClick();
        assertFalse(tone.isChecked());
        assertFalse(CACHE.getBoolean("playSoundFlag", true));
        tone.performClick();
        assertTrue(tone.isChecked());
        // The default here is the opposite of the expected value, so the check passes only on a
        // stored true.
        assertTrue(CACHE.getBoolean("playSoundFlag", false));
        slide(page.findViewById(R.id.sb_other_settings_volume), 0.8f);
        slide(page.findViewById(R.id.sb_other_settings_transparent), 0.3f);

        // A share of 0.8 gives a volume of 80, stored as an int and shown as "80%". Transparency
        // is stored as the fraction 0.3, with a tolerance for the rounding of the touch position.
        assertEquals(80, CACHE.getInt("countdownHintVolume", 0));
        assertEquals("80%", ((TextView) page.findViewById(R.id.tv_other_volume_percent)).getText().toString());
        assertEquals(0.3f, CACHE.getFloat("countdownTransparencyFloating", 0), 0.001f);
        assertEquals("30%", ((TextView) page.findViewById(R.id.tv_other_transparent_percent)).getText().toString());
    }

    @Test
    public void aTitleImageGoesToTheTitleAndLeavesTheRightIcon() {
        OtherSettingsActivity page = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        // A mipmap image, not a string, is passed as the title resource.
        page.setTitleBarTitleResource(R.mipmap.search_icon);

        assertNull(page.getTitleBarRightIcon());
        // Child 1 of the title bar is read as the title TextView, and index 0 of its relative
        // compound drawables is the start-side image.
        assertNotNull(((TextView) page.getTitleBar().getChildAt(1)).getCompoundDrawablesRelative()[0]);
    }
}

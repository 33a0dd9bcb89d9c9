/*
 * Exercises the kid launcher settings screen. The test opens each setting's dialog, changes its
 * control, confirms it, and then checks both the stored cache value and the text shown on the
 * page. The telephony permissions and SIM state are set before the screen is built, and the call
 * switch is toggled last.
 */
package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The kid launcher's settings screen, as the launcher opens it behind its password. */
@RunWith(RobolectricTestRunner.class)
public class KidLauncherSettingActivityTest {

    /**
     * The same cache instance the screen writes to, read back in the assertions.
     */
    private static final CacheToolsUtil CACHE = CacheToolsUtil.getInstance();

    /**
     * Taps a row, idles so the dialog is shown, and returns the most recent dialog as that row's
     * picker.
     */
    private static BaseDialog open(KidLauncherSettingActivity page, int row) {
        page.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(KidLauncherSettingActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void contactBatteryLevelUsableTimeAndCallSwitchAreStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants call and phone-state permissions and reports a ready GSM SIM, all before the
        // screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        KidLauncherSettingActivity page = Robolectric.buildActivity(KidLauncherSettingActivity.class).setup().get();
        // These are the shown defaults before any change: 20% battery and 30 minutes of use.
        assertEquals("20%", text(page, R.id.tv_low_battery_level));
        assertEquals("30分钟", text(page, R.id.tv_kid_launcher_use_time));

        BaseDialog contact = open(page, R.id.rl_kid_open_contacts);
        ((EditText) contact.findViewById(R.id.et_contacts_number)).setText("13800138000");
        contact.findViewById(R.id.tv_picker_confirm).performClick();
        BaseDialog battery = open(page, R.id.ll_kid_launcher_low_battery);
        ((NumberPicker) battery.findViewById(R.id.np_low_battery_level)).setValue(5);
        battery.findViewById(R.id.tv_picker_confirm).performClick();
        BaseDialog time = open(page, R.id.ll_kid_launcher_utility_time);
        ((NumberPicker) time.findViewById(R.id.np_utility_hour)).setValue(1);
        ((NumberPicker) time.findViewById(R.id.np_utility_minute)).setValue(15);
        time.findViewById(R.id.tv_picker_confirm).performClick();
        SwitchButton call = page.findViewById(R.id.sb_kid_call_contact);
        // The switch starts unchecked. One tap checks it and stores true.
        call.performClick();

        assertEquals("13800138000", CACHE.getString("kidLauncherContactsNumber"));
        assertEquals("13800138000", text(page, R.id.tv_contacts_number));
        assertEquals(30, CACHE.getInt("kidLauncherLowBattery", 0));
        assertEquals("30%", text(page, R.id.tv_low_battery_level));
        assertEquals(75, CACHE.getInt("kidLauncherUtilityTime", 0));
        assertEquals("1小时15分钟", text(page, R.id.tv_kid_launcher_use_time));
        assertTrue(call.isChecked());
        assertTrue(CACHE.getBoolean("kidLauncherContactsState", false));
    }
}

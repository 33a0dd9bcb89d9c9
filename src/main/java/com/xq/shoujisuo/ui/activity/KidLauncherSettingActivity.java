/*
 * Settings screen for a child-mode launcher. It loads stored values (low-battery threshold,
 * allowed usage time, whether calling a chosen contact is on, and that contact's number) from
 * CacheToolsUtil into fields and views. Each row then opens another screen, a system settings
 * page, or a picker dialog whose callback writes back into the fields, views and cache. The
 * call-contact switch's checked state is set by code in onClick after checking phone permissions,
 * the device's ability to call, and whether a number exists. initData writes into views looked up
 * by initView, so initView must run first.
 */
package com.xq.shoujisuo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.app.ui.dialog.picker.ContactsDialog;
import common.app.ui.dialog.picker.LowBatteryDialog;
import common.app.ui.dialog.picker.UtilityTimeDialog;
import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;

import java.util.List;

//儿童桌面设置界面
public class KidLauncherSettingActivity extends AppActivity {

    private LinearLayout applicationManageLayout;
    private LinearLayout networkSettingLayout;
    private LinearLayout lockScreenSettingLayout;
    private SwitchButton callContactSwitch;
    private LinearLayout callContactsOpenLayout;
    private RelativeLayout openContactsLayout;
    private ImageView addContactsIcon;
    private TextView addContactsText;
    private TextView contactsNumberText;
    private LinearLayout lowBatteryLayout;
    private TextView lowBatteryLevelText;
    private LinearLayout utilityTimeLayout;
    private TextView useTimeText;
    private LinearLayout usageStatisticsLayout;
    private LinearLayout changePasswordLayout;
    /**
     * Mirrors the call-contact switch and the "kidLauncherContactsState" cache key; every path
     * that changes it also calls setChecked so the two stay in step.
     */
    private boolean callContactsEnabled;
    /**
     * An empty string means no contact is chosen; it decides whether the add prompt or the number
     * text is visible.
     */
    private String contactsNumber;
    /**
     * Threshold in percent, 20 when nothing is stored.
     */
    private int lowBatteryLevel;
    /**
     * Allowed usage time in minutes, 30 when nothing is stored; shown split into hours and
     * minutes.
     */
    private int utilityTime;
    /** 是否带 startLauncher 标记启动，退出时通知 KidLauncherService */
    private boolean startedByLauncher;

    @Override
    public int getLayoutId() {
        return R.layout.activity_kid_launcher_setting;
    }

    @Override
    public void initView() {
        applicationManageLayout=findViewById(R.id.ll_kid_application_manage);
        networkSettingLayout=findViewById(R.id.ll_kid_network_setting);
        lockScreenSettingLayout=findViewById(R.id.ll_kid_lock_screen_setting);
        callContactSwitch=findViewById(R.id.sb_kid_call_contact);
        callContactsOpenLayout=findViewById(R.id.ll_kid_call_contacts_open);
        openContactsLayout=findViewById(R.id.rl_kid_open_contacts);
        addContactsIcon=findViewById(R.id.iv_kid_add_contacts);
        addContactsText=findViewById(R.id.tv_kid_add_contacts);
        contactsNumberText=findViewById(R.id.tv_contacts_number);
        lowBatteryLayout=findViewById(R.id.ll_kid_launcher_low_battery);
        lowBatteryLevelText=findViewById(R.id.tv_low_battery_level);
        utilityTimeLayout=findViewById(R.id.ll_kid_launcher_utility_time);
        useTimeText=findViewById(R.id.tv_kid_launcher_use_time);
        usageStatisticsLayout=findViewById(R.id.ll_kid_application_usage_statistics);
        changePasswordLayout=findViewById(R.id.ll_kid_application_change_password);
        // The switch is registered here too, so each tap on it is handled by onClick rather than
        // by the switch's own state.
        setOnClickListener(applicationManageLayout,networkSettingLayout,lockScreenSettingLayout
        ,callContactSwitch,openContactsLayout,contactsNumberText,lowBatteryLayout,utilityTimeLayout,usageStatisticsLayout,changePasswordLayout);
    }

    @Override
    public void initData() {
        // Remembered for onDestroy, which tells KidLauncherService when this screen was opened
        // with this extra.
        startedByLauncher = getIntent().getBooleanExtra("startLauncher", false);
        lowBatteryLevel=CacheToolsUtil.getInstance().getInt("kidLauncherLowBattery",20);
        utilityTime=CacheToolsUtil.getInstance().getInt("kidLauncherUtilityTime",30);
        // The stored flag counts only if the device can currently place calls, so a stored true on
        // a device without calling ability shows as off, while the cache itself is left unchanged.
        callContactsEnabled=Constant.canMakePhoneCall(KidLauncherSettingActivity.this) && CacheToolsUtil.getInstance().getBoolean("kidLauncherContactsState", false);
        contactsNumber=CacheToolsUtil.getInstance().getString("kidLauncherContactsNumber","");

        lowBatteryLevelText.setText(lowBatteryLevel+"%");
        // Minutes split into hours and minutes with zero parts omitted: 90 gives "1小时30分钟", 120
        // gives "2小时", 45 gives "45分钟", and 0 gives an empty string.
        useTimeText.setText((utilityTime/60>0?(utilityTime/60)+"小时":"")+(utilityTime%60>0?(utilityTime%60)+"分钟":""));
        callContactSwitch.setChecked(callContactsEnabled);
        contactsNumberText.setText(contactsNumber);
        addContactsText.setVisibility("".equals(contactsNumber)?View.VISIBLE:View.GONE);
        addContactsIcon.setVisibility("".equals(contactsNumber)?View.VISIBLE:View.GONE);
        contactsNumberText.setVisibility("".equals(contactsNumber)?View.GONE:View.VISIBLE);
    }

    /**
     * Callback for the picker opened when the switch is tapped with no number saved; an empty
     * result is ignored and the switch stays off, while a number is shown and the switch is turned
     * on and persisted.
     */
    private void applyCallContactNumber(String number) {
        if(!number.isEmpty()){
            contactsNumber = number;
            addContactsIcon.setVisibility(View.GONE);
            addContactsText.setVisibility(View.GONE);
            contactsNumberText.setVisibility(View.VISIBLE);
            contactsNumberText.setText(number);
            callContactsEnabled = true;
            callContactSwitch.setChecked(true);
            CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState", callContactsEnabled);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_kid_application_manage:
                startActivity(new Intent(getContext(), KidUseAppActivity.class));
                break;
            case R.id.ll_kid_network_setting:
                // The network row opens the airplane-mode settings page.
                Intent intentWifi=new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                startActivity(intentWifi);
                break;
            case R.id.ll_kid_lock_screen_setting:
                // If the display settings page cannot be started, the catch falls back to the
                // general settings page.
                try {
                    Intent intentLock = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    intentLock.putExtra("extra_settings_screen", "screen_timeout");
                    getContext().startActivity(intentLock);
                }catch (Exception e){
                    Intent intentSettings =new Intent(Settings.ACTION_SETTINGS);
                    getContext().startActivity(intentSettings);
                }
                break;
            case R.id.sb_kid_call_contact:
                // Both permissions must be granted to take this branch; otherwise they are
                // requested below.
                if(PermissionManager.isGranted(getActivity(),new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE})){
                    //判断设备是否有能力拨打电话
                    if(!Constant.canMakePhoneCall(getContext())){
                        ToastUtils.show("设备无法拨打电话，请检查SIM卡");
                        callContactSwitch.setChecked(false);
                        callContactsEnabled=false;
                        // Storing false keeps a previously saved "on" from surviving on a device
                        // that can no longer call.
                        CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState", callContactsEnabled);
                        return;
                    }
                    // With no saved number the switch is forced off first, and only the picker's
                    // callback can turn it on.
                    if(contactsNumber.isEmpty()){
                        callContactsEnabled = false;
                        callContactSwitch.setChecked(false);
                        new ContactsDialog.Builder(getContext(),KidLauncherSettingActivity.this::applyCallContactNumber
                        ).show();
                    }else {
                        // The switch's state here is the field's state, so a tap inverts the field
                        // and pushes it back to the view and the cache.
                        callContactsEnabled = !callContactsEnabled;
                        callContactSwitch.setChecked(callContactsEnabled);
                        CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState",callContactsEnabled);
                    }
                }else {
                    // The request below is asynchronous, so the switch stays off until the
                    // callback succeeds.
                    callContactSwitch.setChecked(false);
                    callContactsEnabled = false;
                    PermissionManager.with(this)
                            .permission(Manifest.permission.CALL_PHONE)
                            .permission(Manifest.permission.READ_PHONE_STATE)
                            .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted, boolean all) {
                            // Continues only when every requested permission was granted; a
                            // partial grant does nothing.
                            if(all){
                                //判断设备是否有能力拨打电话
                                if(!Constant.canMakePhoneCall(getContext())){
                                    ToastUtils.show("设备无法拨打电话，请检查SIM卡");
                                    callContactSwitch.setChecked(false);
                                    callContactsEnabled = false;
                                    CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState", callContactsEnabled);
                                    return;
                                }
                                new ContactsDialog.Builder(getContext(), this::grantedNumber
                                ).show();
                            }
                        }

                        // Toggles rather than sets true; since callContactsEnabled was set false
                        // before the request, picking a number normally turns it on.
                        private void grantedNumber(String number) {
                            if(!number.isEmpty()){
                                contactsNumber = number;
                                addContactsIcon.setVisibility(View.GONE);
                                addContactsText.setVisibility(View.GONE);
                                contactsNumberText.setVisibility(View.VISIBLE);
                                contactsNumberText.setText(number);
                                callContactsEnabled = !callContactsEnabled;
                                callContactSwitch.setChecked(callContactsEnabled);
                                CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState",callContactsEnabled);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // With a permanent denial, the permission settings page opens after
                            // one second, so the toast is shown first.
                            if(never){
                                ToastUtils.show("被永久拒绝授权，请手动授予通话权限");
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionManager.startPermissionActivity(getActivity(), permissions);
                                    }
                                },1000);
                            }else {
                                ToastUtils.show("获取通话权限失败");
                            }
                        }
                    });
                    // Runs as soon as the request is issued, before any callback, storing the off
                    // state that the callbacks may later overturn.
                    CacheToolsUtil.getInstance().putBoolean("kidLauncherContactsState", callContactsEnabled);
                }
                break;
            case R.id.rl_kid_open_contacts:
                // Picking a contact here updates the number and views but leaves the switch and
                // its stored state as they are.
                new ContactsDialog.Builder(getContext(), KidLauncherSettingActivity.this::showContactsNumber
                ).show();
                break;
            case R.id.tv_contacts_number:
                // Tapping the shown number opens the picker again; updateContactsNumberText
                // changes only the displayed text.
                new ContactsDialog.Builder(getContext(), KidLauncherSettingActivity.this::updateContactsNumberText
                ).show();
                break;
            case R.id.ll_kid_launcher_low_battery:
                // The dialog opens at the current level, and its callback re-reads every value
                // from the cache rather than taking the chosen level directly.
                new LowBatteryDialog.Builder(getContext(), lowBatteryLevel, KidLauncherSettingActivity.this::refreshData
                ).show();
                break;
            case R.id.ll_kid_launcher_utility_time:
                // The dialog is preset from the stored minutes, e.g. 90 opens at 1 hour 30
                // minutes.
                new UtilityTimeDialog.Builder(getContext(), false)
                        .setHour(utilityTime / 60)
                        .setMinute(utilityTime % 60)
                        .setListener(new UtilityTimeDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(BaseDialog dialog, int hour, int minute) {
                                // Converted back to minutes and stored, e.g. 2 hours 15 minutes
                                // becomes 135; the label uses the same zero-omitting format as
                                // initData.
                                utilityTime = hour * 60 + minute;
                                CacheToolsUtil.getInstance().putInt("kidLauncherUtilityTime", utilityTime);
                                useTimeText.setText((hour > 0 ? hour + "小时" : "") + (minute > 0 ? minute + "分钟" : ""));
                            }
                        }).show();
                break;
            case R.id.ll_kid_application_usage_statistics:
                startActivity(new Intent(this, SingleUseStatisticsActivity.class));
                break;
            case R.id.ll_kid_application_change_password:
                Intent intent=new Intent(getContext(), ChangePasswordActivity.class);
                // In advanced mode the password screen is kept out of the recent-apps list.
                if(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)){
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets contactsNumber and shows it in the views; the dialog has already stored the number.
     */
    private void showContactsNumber(String number) {
        // Empty results are ignored, so cancelling the picker keeps the current number and views.
        if (!number.isEmpty()) {
            contactsNumber = number;
            addContactsIcon.setVisibility(View.GONE);
            addContactsText.setVisibility(View.GONE);
            contactsNumberText.setVisibility(View.VISIBLE);
            contactsNumberText.setText(number);
        }
    }

    private void updateContactsNumberText(String number) {
        if (!number.isEmpty()) {
            contactsNumberText.setText(number);
        }
    }

    /**
     * Reloads all stored values and redraws the views through initData, which also reads the
     * launch extra again.
     */
    private void refreshData() {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets a static flag on KidLauncherService only when this screen was opened with the
        // startLauncher extra.
        if (startedByLauncher) {
            KidLauncherService.appLaunchPending = true;
        }
    }
}

/*
 * Shows and requests four background-related permissions for the app: usage access, drawing over
 * other apps, auto-start and exemption from battery optimization. Every row has a SettingBar and a
 * SwitchButton that share one click handler, and each row's icon and switch are set together to
 * the same ok/no state. onResume re-reads every permission through refreshPermissionStatus, so
 * changes made in system settings screens show up when the user comes back. Auto-start cannot be
 * read from the system here, so its state is a cached boolean that the user sets through a
 * confirmation dialog. A static flag tells other code whether this page is between onResume and
 * onDestroy.
 */
package com.xq.shoujisuo.ui.activity;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.AccessRequestUtils;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.MobileInfoUtils;

import com.hjq.base.action.AnimAction;
import app.common.permission.PermissionManager;
import app.common.permission.PermissionCallback;
import com.xq.shoujisuo.aop.SingleClick;

import java.util.List;

/**
 * Settings page whose rows show a green or red mark for each permission; tapping a row opens the
 * matching system screen or starts a runtime request.
 */
public class PermissionSettingsActivity extends AppActivity {

    private SettingBar usageSettingBar; //应用门禁-使用情况权限
    private SettingBar floatWindowSettingBar; //应用门禁-悬浮窗权限
    private SettingBar selfStartingSettingBar; //应用门禁-自启动权限
    private SettingBar powerSavingSettingBar; //电池优化权限
    private SwitchButton usageSwitch;
    private SwitchButton floatWindowSwitch;
    private SwitchButton selfStartingSwitch;
    private SwitchButton powerSavingSwitch;
    private AppCompatTextView huaweiTipsView; //华为、荣耀手机的使用情况权限提示

    /**
     * Static so other code can check isPageResumed() without holding this activity. It becomes true in
     * onResume and false only in onDestroy, so it stays true while the page is paused behind a
     * system settings screen.
     */
    private static boolean resumed; //判断权限页面是否在Resume状态，可见状态

    @Override
    public int getLayoutId() {
        return R.layout.permission_setting_activity;
    }

    @Override
    public void initView() {
        usageSettingBar = findViewById(R.id.sb_permission_settings_apply_usage);
        floatWindowSettingBar = findViewById(R.id.sb_permission_settings_float_windows);
        selfStartingSettingBar = findViewById(R.id.sb_permission_settings_apply_self_starting);
        powerSavingSettingBar = findViewById(R.id.sb_permission_settings_power_saving_optimization);
        usageSwitch = findViewById(R.id.sb_apply_usage_setting_switch);
        floatWindowSwitch = findViewById(R.id.sb_float_windows_setting_switch);
        selfStartingSwitch = findViewById(R.id.sb_apply_self_starting_setting_switch);
        powerSavingSwitch = findViewById(R.id.sb_power_saving_starting_setting_switch);
        huaweiTipsView = findViewById(R.id.tv_huawei_tips);
        // Bars and switches share onClick, which picks the branch by comparing the clicked view
        // with each field, so a tap on either control of a row does the same thing.
        setOnClickListener(
                usageSettingBar, usageSwitch,
                floatWindowSettingBar, floatWindowSwitch,
                selfStartingSettingBar, selfStartingSwitch,
                powerSavingSettingBar, powerSavingSwitch
        );
        // The tips view stays hidden unless the device type string matches one of two names,
        // ignoring case.
        String phone = MobileInfoUtils.getMobileType();
        if (phone.equalsIgnoreCase("HUAWEI") || phone.equalsIgnoreCase("honor")){
            huaweiTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
    }

    /**
     * 根据权限状态问题，刷新权限设置控件的状态
     */
    private void refreshPermissionStatus(){
        // 使用情况权限
        if (hasUsageRecords()){
            usageSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
            usageSwitch.setChecked(true);
        }else {
            usageSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
            usageSwitch.setChecked(false);
        }

        // 悬浮窗权限
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)){
            floatWindowSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
            floatWindowSwitch.setChecked(true);
        }else {
            floatWindowSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
            floatWindowSwitch.setChecked(false);
        }

        // 自启动权限
        if (CacheToolsUtil.getInstance().getBoolean("selfStartsPermission", false)){
            selfStartingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
            selfStartingSwitch.setChecked(true);
        }else {
            selfStartingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
            selfStartingSwitch.setChecked(false);
        }

        // 电池优化权限
        if (PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")){
            powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
            powerSavingSwitch.setChecked(true);
        }else {
            powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
            powerSavingSwitch.setChecked(false);
        }
    }

    /**
     * 判断当前应用是否有使用情况访问权限
     */
    private boolean hasUsageRecords() {
        // Queries all recorded history from time 0 to now with INTERVAL_BEST; without usage access
        // the system returns an empty list, so the result is true only when access is granted and
        // some usage exists.
        final long end = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager)getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, end);
        return null != stats && !stats.isEmpty();
    }

    // 请求悬浮窗权限
    private void requestOverlayPermission() {
        PermissionManager.with(this)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean neverAsked) {
                        // When the user has chosen never to be asked, the app's permission screen
                        // is opened and the row is left as is; onResume refreshes it when the user
                        // returns.
                        if (neverAsked){
                            showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                            // 如果是被永久拒绝就跳转到应用权项界面
                            PermissionManager.startPermissionActivity(PermissionSettingsActivity.this.getActivity(), permissions);
                        }else {
                            showToast("获取悬浮窗权限失败");
                            floatWindowSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
                            floatWindowSwitch.setChecked(false);
                        }
                    }
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant leaves the row unchanged.
                        if (all){
                            // 授权成功，切换成"已开启"
                            floatWindowSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
                            floatWindowSwitch.setChecked(true);
                        }
                    }
                });
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        if (view == usageSettingBar || view == usageSwitch){
            // Both outcomes open the usage access settings screen; only when access is already
            // reported does the row get marked as granted right away, and onResume corrects it
            // after the user comes back.
            boolean hasAccess = AccessRequestUtils.getAccessToUsageRecords(getContext());
            if(!hasAccess){ // 跳到应用权限页
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }else { // 直接跳到应用权限页
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                usageSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
                usageSwitch.setChecked(true);
            }
        }else if (view == floatWindowSettingBar || view == floatWindowSwitch){
            // When overlay is already granted, the system overlay screen is opened directly, which
            // also lets the user turn it off; otherwise the request goes through PermissionManager
            // and its callback updates the row.
            if (PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")){
                // 跳转到悬浮窗权限界面
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                startActivity(intent);
            }else {
                // 不跳转到系统权限交互界面，直接申请权限
                requestOverlayPermission();
            }
        }else if (view == selfStartingSettingBar || view == selfStartingSwitch){
            // The auto-start screen is opened first, and the dialog is shown over it only while
            // the cached flag is still false; once the flag is true, later taps just open the
            // screen.
            MobileInfoUtils mobileInfoUtils = new MobileInfoUtils();
            mobileInfoUtils.jumpStartInterface(getContext());
            if (!CacheToolsUtil.getInstance().getBoolean("selfStartsPermission", false)){
                BaseDialog.Builder<?> selfEndingDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.self_ending_custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE);
                // "Have set" stores the flag and marks the row; "not set" reopens the auto-start
                // screen and leaves the dialog showing.
                selfEndingDialog.setOnClickListener(R.id.btn_self_ending_have_set, (dialog, v) -> {
                    CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
                    selfStartingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
                    selfStartingSwitch.setChecked(true);
                    dialog.dismiss();
                }).setOnClickListener(R.id.btn_self_ending_not_set, (dialog, v) ->{
                    mobileInfoUtils.jumpStartInterface(getContext());
                }).show();
            }
        }else if (view == powerSavingSettingBar || view == powerSavingSwitch){
            // The row is first set from the current whitelist state, then a runtime request starts
            // whose callback may overwrite it; on one vendor's devices requestBatteryWhitelist
            // also opens app details and returns false, so the row shows "no" until the callback
            // or onResume changes it.
            if (requestBatteryWhitelist()){
                powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
                powerSavingSwitch.setChecked(true);
            }else {
                powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
                powerSavingSwitch.setChecked(false);
            }
            requestBatteryOptimizationPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Refreshing here, not in initData, makes the rows re-read after every return from a
        // system settings screen.
        refreshPermissionStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only on destroy, so the flag stays true while the page is paused under a
        // settings screen.
        resumed = false;
    }

    /**
     * 申请忽略电池优化权限
     */
    public void requestBatteryOptimizationPermission(){
        PermissionManager.with(this)
                .permission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean neverAsked) {
                        if (neverAsked){
                            showToast("被永久拒绝授权，请手动授予权限");
                            PermissionManager.startPermissionActivity(PermissionSettingsActivity.this.getActivity(), permissions);
                        }else {
                            showToast("获取权限失败");
                        }
                        // 授权失败
                        powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_no);
                        powerSavingSwitch.setChecked(false);
                    }
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant shows no toast and leaves the row unchanged.
                        if (all){
                            showToast(getString(R.string.get_ignore_battery_optimizations));
                            // 授权成功
                            powerSavingSettingBar.setRightDrawable(R.mipmap.jurisdiction_ic_ok);
                            powerSavingSwitch.setChecked(true);
                        }
                    }
                });
    }

    /**
     * 是否在电池优化权限白名单中
     */
    private boolean requestBatteryWhitelist(){
        // The manual path applies only when the device type equals that exact name,
        // case-sensitive, and the exemption is not yet granted; on all other devices the result is
        // simply the current grant state.
        if ("OPPO".equals(MobileInfoUtils.getMobileType()) && !PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")){
            // OPPO手机需要手动去授权，进入应用详情手动配置成不限制后台
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the details screen at this app.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(this, "请在应用详情-耗电管理中将配置更改为不限制后台", Toast.LENGTH_LONG).show();
            // Returns false so the caller shows "no" while the user changes the setting by hand.
            return false;
        }
        return PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
    }

    /**
     * Static so callers need no reference to the activity; the value is shared by all instances of
     * this page.
     */
    public static boolean isPageResumed() {
        return resumed;
    }
}

/*
 * Lets the user turn an "advanced mode" flag on or off with a switch, and persists that flag under
 * the cache key "enableAdvancedMode". Turning it on needs VIP status, usage-stats access, a
 * background-popup check on one device type and overlay permission, in that order. After those
 * pass, a confirmation dialog saves the flag and restarts HomeActivity. Turning it off either
 * exits at once or shows a password window through PasswordWindowManager, whose success callback
 * performs the same exit. The ignoreSwitchChange field ties the switch's programmatic resets to
 * later clicks.
 */
package com.xq.shoujisuo.ui.activity;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;
import app.data.bean.UserSession;
import app.guide.video.GuideVideos;
import app.ui.dialog.VipDialogs;
import com.hjq.base.action.AnimAction;

import com.fm.openinstall.OpenInstall;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.MobileInfoUtils;
import com.xq.shoujisuo.utils.PasswordWindowManager;

import java.lang.reflect.Method;
import java.util.List;

public final class AdvancedModeActivity extends AppActivity {
    private static final String TAG = "AdvancedModeActivity";
    private SwitchButton startAdvancedModeSwitch;
    private AppCompatTextView tipsView;
    private AppCompatTextView helpVideoButton;
    /**
     * Rebuilt in onHelpVideoClicked only when absent or not showing, so repeated taps do not stack
     * visible guide dialogs.
     */
    private GuideVideos.GuideVideoDialog openModeDialog;
    /**
     * Refreshed from UserSession in both initData and onSwitchClicked, so a VIP change made after
     * the screen opened is seen on the next click.
     */
    private Boolean isVip =false;
    private BaseDialog customDialog;
    /**
     * Built lazily on first need and then reused, so each permission check shows at most one
     * instance.
     */
    private BaseDialog usageAccessDialog,floatingPermissionDialog;
    private PasswordWindowManager passwordWindowManager;
    private WindowManager windowManager;


    /**
     * Set just before the code itself unchecks the switch; the next pass through the unchecked
     * branch of onSwitchClicked clears it and returns without exiting advanced mode or asking for
     * a password.
     */
    private boolean ignoreSwitchChange =false;

    /**
     * VipFlag travels as the "flag" extra; when advanced mode is already saved as enabled, the
     * screen is also kept out of the recent-apps list.
     */
    public static void start(Context context, boolean VipFlag) {
        Intent intent = new Intent(context, AdvancedModeActivity.class);
        if( CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)){
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.putExtra("flag", VipFlag);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.advanced_mode_activity;
    }

    @Override
    public void initView() {
        startAdvancedModeSwitch  = findViewById(R.id.sb_start_advanced_mode);
        tipsView = findViewById(R.id.tv_advanced_mode_tips);
        helpVideoButton = findViewById(R.id.tv_help_video_button);
        helpVideoButton.setOnClickListener(this::onHelpVideoClicked);
    }

    @Override
    public void initData() {
        isVip =  UserSession.getInstance().getIsVip() == 1;

        // The switch starts from the persisted flag, defaulting to off when nothing was saved.
        startAdvancedModeSwitch.setChecked(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false));

        // A click listener is used, so onSwitchClicked reads the switch state after the user has
        // toggled it.
        startAdvancedModeSwitch.setOnClickListener(this::onSwitchClicked);
        String tipsText = getString(R.string.advanced_mode_tips);
        tipsView.setText(buildTipsText(tipsText));

        // 获取窗口管理器
         windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);




        // 初始化密码窗口管理器
        passwordWindowManager = new PasswordWindowManager(this, windowManager, new PasswordWindowManager.PasswordCallback() {
            // Runs only after the password window accepts; it repeats the direct-exit steps of
            // onSwitchClicked.
            @Override
            public void onPasswordSuccess() {
                // 密码验证成功后退出高级模式
                showToast(getString(R.string.exit_advanced_mode));
                HomeActivity.finishInstance();
                finish();
                // The user has just turned the switch off, so isChecked() is false here and false
                // is what gets stored.
                CacheToolsUtil.getInstance().putBoolean("enableAdvancedMode",  getStartAdvancedModeSwitch(AdvancedModeActivity.this).isChecked());
                //需要提前重置定时锁定flag
                CacheToolsUtil.getInstance().putString("recordCountdown", "");
                // Cleared together with "recordCountdown" so the restarted HomeActivity does not
                // resume a timed lock.
                HomeFragment.temporaryLockActive = false;
                HomeActivity.start(getContext());
            }

            @Override
            public void onCancelClicked() {
                getPasswordWindowManager(AdvancedModeActivity.this).hidePasswordWindow();
                // Cancelling keeps advanced mode, so the switch the user turned off is put back
                // on.
                getStartAdvancedModeSwitch(AdvancedModeActivity.this).setChecked(true);
            }
        });
    }

    /**
     * Static accessors let the anonymous PasswordCallback reach this instance's fields through
     * AdvancedModeActivity.this.
     */
    public static SwitchButton getStartAdvancedModeSwitch(AdvancedModeActivity activity) {
        return activity.startAdvancedModeSwitch;
    }

    public static PasswordWindowManager getPasswordWindowManager(AdvancedModeActivity activity) {
        return activity.passwordWindowManager;
    }
    /**
     * Bolds the text before the first full-width colon '：' in each line. For example, "Note：keep
     * on\nTip" gives "Note" in bold, then a newline, then plain "Tip". An ASCII ':' is not
     * matched.
     */
    public static SpannedString buildTipsText(String source) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The optional \r lets both LF and CRLF line endings split into the same paragraphs.
        String[] paragraphs = source.split("\\r?\\n");
        for (int index = 0; index < paragraphs.length; index++) {
            String paragraph = paragraphs[index];
            int start = builder.length();
            builder.append(paragraph);
            int colonIndex = paragraph.indexOf('：');
            if (colonIndex != -1) {
                // start is the builder offset where this paragraph begins, so the span covers
                // exactly the characters before the colon.
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The newline goes only between paragraphs, so the result has no trailing newline.
            if (index < paragraphs.length - 1) {
                builder.append('\n');
            }
        }
        return new SpannedString(builder);
    }

    /**
     * Checks usage-stats access first; if that fails, its own dialog is already showing and this
     * returns false without running the popup check.
     */
    private boolean checkXiaomiPopupPermission() {
        if(!checkUsageStatsPermission()){
            return false;
        }
        // Only when the reported device type matches does the popup check run; on every other
        // device this returns true once usage access exists.
        if ("Xiaomi".equalsIgnoreCase(MobileInfoUtils.getMobileType()) && !isBackgroundPopupAllowed()) {
            if(customDialog == null){
                customDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.allows_show_view_custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok, (dialog, button) -> {
                            onAllowPopupDialogOk(dialog, button);
                        })
                        .create();
            }
            if (customDialog != null) {
                customDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }
            }
            // Returns false even after the dialog is shown, so the caller stops and the user must
            // grant the popup permission in settings and click again.
            return false; // 需要跳转到设置页面才能继续
        }
        return true;
    }

    /**
     * Access is inferred by querying usage stats from epoch 0 until now; a null or empty result
     * counts as no access.
     */
    private boolean hasUsageStatsAccess() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getContext().getSystemService("usagestats");
        long endTime = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0L, endTime);
        return stats != null && !stats.isEmpty();
    }

    private boolean checkUsageStatsPermission() {
        if (!hasUsageStatsAccess()) {
            if (usageAccessDialog == null) {
                usageAccessDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_dialog_custom_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> {
                            onUsageAccessDialogOk(dialog, button);
                        })
                        .setOnKeyListener((dialog, event) -> {
                            // Returns false for every key event, unlike the overlay dialog's
                            // listener, which returns true.
                            return false;
                        })
                        .create();
            }
            if (!usageAccessDialog.isShowing()) {
                usageAccessDialog.show();
            }
            return false; // 需要先完成授权
        }
        return true; // 已经有权限
    }

    /**
     * Like the other checks, this shows a lazily built dialog and returns false until
     * SYSTEM_ALERT_WINDOW is granted.
     */
    private boolean checkOverlayPermission() {
        if (!PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            if(floatingPermissionDialog == null) {
                floatingPermissionDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.floating_permission_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_dialog_floating_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> {
                            onOverlayDialogOk(dialog, button);
                        })
                        .setOnKeyListener((dialog, event) -> {
                            return true;
                        })
                        .create();
            }
            if (!floatingPermissionDialog.isShowing()) {
                floatingPermissionDialog.show();
            }
            return false; // 需要先完成授权
        }
        return true; // 已经有权限
    }

    /**
     * NEW_TASK is added so the settings page can start even when the passed context is not an
     * Activity.
     */
    private void openAppDetailsSettings(Context context) {
        Intent intent = new Intent();
        // 添加FLAG_ACTIVITY_NEW_TASK标记
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置Action为ACTION_APPLICATION_DETAILS_SETTINGS，代表启动“应用详情页面”
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // 根据当前应用的包名构造Uri
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
// 启动Activity来显示应用详情页面
        context.startActivity(intent);
    }

    private boolean isBackgroundPopupAllowed() {
        // 获取AppOpsManager系统服务
        AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method m = appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // checkOpNoThrow is reached by reflection with op 10021, this process's uid and the
            // package name; a result of 0 is AppOpsManager.MODE_ALLOWED.
            int result = (int) m.invoke(appOpsManager, 10021, Process.myUid(), getContext().getPackageName());
            return result == 0;
        } catch (Exception e) {
            Log.e("===", "not support");
            return false;
        }
    }

    private void onAllowPopupDialogOk(@NonNull BaseDialog dialog, View view) {
        openAppDetailsSettings(getContext());
        dialog.dismiss();
    }

    private void onUsageAccessDialogOk(@NonNull BaseDialog dialog, Button button) {
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        dialog.dismiss();
    }

    /**
     * Both branches dismiss the dialog afterwards; the outcome of the permission request is
     * reported only through toasts in onDenied, and onGranted does nothing.
     */
    private void onOverlayDialogOk(@NonNull BaseDialog dialog, Button button) {
        //判断悬浮权限是否开启了
        if (PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            // 跳转到系统悬浮窗授权
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        } else {
            // 申请悬浮窗权限
            PermissionManager.with(this)
                    .permission("android.permission.SYSTEM_ALERT_WINDOW")
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            //是否勾选不再询问
                            if (doNotAskAgain) {
                            showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                            PermissionManager.startPermissionActivity(getActivity(), permissions);
                            } else {
                            showToast("获取悬浮窗权限失败");
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                    });
        }
        dialog.dismiss();
    }

    /**
     * 开启高级模式的弹窗被取消
     * @param dialog
     * @param view
     */
    private void onOpenModeCancel(@NonNull BaseDialog dialog,View view) {
        // Marks the coming uncheck as code-driven, so the next unchecked click skips the exit
        // path.
        ignoreSwitchChange=true;
        startAdvancedModeSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void onOpenModeConfirm(@NonNull BaseDialog dialog,View view) {
        showToast(getString(R.string.enter_advanced_mode));
        dialog.dismiss();
        HomeActivity.finishInstance();
        finish();
        // The switch is still checked at this point, so true is stored before HomeActivity
        // restarts and reads it.
        CacheToolsUtil.getInstance().putBoolean("enableAdvancedMode",  startAdvancedModeSwitch.isChecked());
        HomeActivity.start(getContext());
    }

    private void onSwitchClicked(View view) {
        // Reloaded on every click instead of trusting the value cached in initData.
        isVip =  UserSession.getInstance().getIsVip() == 1;
        if (startAdvancedModeSwitch.isChecked()) {
            if (!isVip) {
                new VipDialogs.ToPayDialog(getContext())
                        .showAdvancedMode()
                        .show();
                // 回到原先的状态
                ignoreSwitchChange=true;
                // A non-VIP user never keeps the switch on; the flag is set first so the next
                // unchecked pass skips the exit logic.
                startAdvancedModeSwitch.setChecked(false);
                /*
                监听激活高级模式
                 */
                OpenInstall.reportEffectPoint("event_activition", 1L);
                return;
            } else {
                // The && short-circuits, so the overlay check runs only after the popup check
                // returns true, and at most one permission dialog appears per click.
                if(checkXiaomiPopupPermission() && checkOverlayPermission()) {
                    // 弹出二次确认弹窗
                    new BaseDialog.Builder<>(getContext())
                            .setContentView(R.layout.open_advanced_mode_dialog)
                            .setAnimStyle(AnimAction.ANIM_SCALE)
                            .setCancelable(false)//禁止返回键和外部触摸取消弹窗
                            .setOnClickListener(R.id.btn_open_advanced_mode_cancel, (dialog, button) -> {
                                onOpenModeCancel(dialog,button);
                            })
                            .setOnClickListener(R.id.btn_open_advanced_mode_open, (dialog, button) -> {
                                onOpenModeConfirm(dialog,button);
                            })
                            .show();
                }else{
                // A failed permission check resets the switch the same way the non-VIP path does.
                ignoreSwitchChange=true;
                // 回到原先的状态
                startAdvancedModeSwitch.setChecked(false);
                }
            }

        } else {
            // Consumes the flag set by an earlier code-driven reset, so one click skips the exit
            // logic.
            if (ignoreSwitchChange) {
                ignoreSwitchChange = false;
                return;
            }
            //如果关闭高级防护，退出高级模式回到简单模式，需要密码锁定,如果是已通过密码锁定的就跳过这一步直接关闭
            if(Constant.getOpenFunctionState()){
                showToast(getString(R.string.exit_advanced_mode));
                HomeActivity.finishInstance();
                finish();
                // The switch is unchecked here, so false is stored.
                CacheToolsUtil.getInstance().putBoolean("enableAdvancedMode", startAdvancedModeSwitch.isChecked());
                //需要提前重置定时锁定flag
                CacheToolsUtil.getInstance().putString("recordCountdown", "");
                HomeFragment.temporaryLockActive = false;
                HomeActivity.start(getContext());
            }else{
                Log.i("PasswordWindowManager","关闭高级模式弹出密码锁定窗口");
                passwordWindowManager.showPasswordWindow();
            }

        }
    }

    private void onHelpVideoClicked(View view) {
        // A showing dialog is kept and shown again rather than replaced.
        if (openModeDialog == null || !openModeDialog.isShowing()) {
            openModeDialog = new GuideVideos.GuideVideoDialog(getContext());
        }
        openModeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}

/*
 * Runs the main screen of a phone-locking app: a ViewPager with four fragment pages kept in step
 * with a bottom navigation bar, plus permission prompts, background services and usage reporting.
 * initView binds the views and publishes a weak static reference that initData relies on. initData
 * then fills the pager, jumps to the page named in the launch intent, starts the monitor service a
 * second later and, if the token check passes, reports device info and starts a minute-by-minute
 * online task. onResume and onPause switch the static counter that task reads, and onDestroy stops
 * services, cancels the task and clears the static reference.
 */
package com.xq.shoujisuo.ui.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;
import app.countdown.AppExitManager;
import app.data.bean.UserSession;
import com.hjq.base.action.AnimAction;
import c.w.x.c_2;

import com.fm.openinstall.OpenInstall;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.hjq.base.BaseDialog;
import com.hjq.base.FragmentPagerAdapter;
import com.hjq.http.EasyConfig;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.app.AppApplication;
import com.xq.shoujisuo.app.AppFragment;
import com.xq.shoujisuo.ui.fragment.ApplyFragment;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.ui.fragment.SettingFragment;
import com.xq.shoujisuo.ui.fragment.StatisticsFragment;
import com.xq.shoujisuo.ui.service.AllDayLockingService;
import com.xq.shoujisuo.ui.service.MonitorPhoneService;
import com.xq.shoujisuo.ui.service.TemporaryRunningService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.CryptoUtil;
import com.xq.shoujisuo.utils.MobileInfoUtils;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.UserInfoUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 *    desc   : 首页界面
 */
public final class HomeActivity extends AppActivity implements BottomNavigationView.OnNavigationItemSelectedListener{

    /** ViewPager 对象 */
    private ViewPager mViewPager;
    /** 底部导航栏对象 */
    private BottomNavigationView mNavigationView;
    /** Fragment 适配器对象 */
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    /**
     * Static, so one timer thread is shared by every HomeActivity instance and outlives each one;
     * onDestroy only cancels this instance's task and purges it.
     */
    public static Timer timer = new Timer();
    /**
     * Read and advanced by the timer task: 1 means freshly resumed, -1 (set in onPause) makes
     * ticks report nothing, and values from 2 upward step the online-duration event.
     */
    public static int onlineCounter = 1;

    /**
     * Static bridge used by the delayed Runnable in initData to reach the private
     * startMonitorPhoneService.
     */
    public static void delayStartMonitorService(HomeActivity homeActivity) {
        homeActivity.startMonitorPhoneService();
    }
    /**
     * Built lazily on the first failed Xiaomi check and reused afterwards, so repeated resumes
     * re-show one dialog instead of stacking new ones; onPause dismisses it.
     */
    private BaseDialog permissionDialog;
    private TimerTask onlineTask;
    /**
     * Weak so the static field does not keep a destroyed activity in memory; set in initView and
     * cleared in onDestroy.
     */
    private static WeakReference<HomeActivity> instance;


    /**
     * Returns false while usage access is missing (a guide dialog is already up) or, on Xiaomi
     * devices only, while the background-popup op is not allowed; every other manufacturer passes
     * once usage access exists.
     */
    private boolean checkBackgroundPopupPermission() {
        // 先检查使用情况访问权限
        if (!checkUsageStatsAccess()) {
            // 用户没有开启使用情况访问权限，已经显示提示对话框
            return false;
        }

        boolean result = true;
        String mtype = MobileInfoUtils.getMobileType();

        if ("Xiaomi".equalsIgnoreCase(mtype)) {
            result = isXiaomiPopupAllowed();
            if (!result) {
                if (permissionDialog == null) {
                    permissionDialog = new BaseDialog.Builder<>(getContext())
                            // 设置布局
                            .setContentView(R.layout.allows_show_view_custom_dialog)
                            .setAnimStyle(AnimAction.ANIM_SCALE)
                            .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok, (dialog, view) -> {
                                openAppDetailsFromDialog(dialog, view);
                            })
                            .create();
                }

                if (permissionDialog != null) {
                    permissionDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                    permissionDialog.show();
                }
            }
        }
        return result;
    }

    // 检查使用情况访问权限
    private boolean hasUsageStatsAccess() {
        // Queries from epoch 0 to now; a null or empty list is taken to mean usage access has not
        // been granted.
        long currentTime = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getContext().getSystemService(Context.USAGE_STATS_SERVICE);

        List<UsageStats> stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, currentTime);

        return stats != null && !stats.isEmpty();
    }

    // 检测并引导用户开启使用情况访问权限
    private boolean checkUsageStatsAccess() {
        // A new dialog is built on every failed check; its key listener returns false, so the back
        // key can still close it, unlike the floating-permission dialog.
        if (!hasUsageStatsAccess()) {
            // 显示引导对话框
            new BaseDialog.Builder<>(getContext())
                    // 设置布局文件
                    .setContentView(R.layout.custom_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    // 添加点击事件
                    .setOnClickListener(R.id.btn_dialog_custom_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> openUsageAccessSettings(dialog, button))
                    .setOnKeyListener((dialog, event) -> {
                        return false;
                    })
                    .show();
            return false;
        }
        return true;
    }

    // 主动关闭主页界面的方法
    public static void finishInstance() {
        // Does nothing if no instance is registered, the reference was collected, or the activity
        // is already finishing or destroyed.
        HomeActivity activity = getInstance();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * 跳转到应用详情界面
     * 这个activity会启动到最顶层;
     */
    private void openAppSettings(Context mContext) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context; API 9+ opens the app details
        // page for the "package:<name>" URI, older releases use the legacy InstalledAppDetails
        // component.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        mContext.startActivity(intent);
    }

    /**
     * Null before initView runs, after onDestroy clears the field, or once the activity has been
     * garbage-collected.
     */
    public static HomeActivity getInstance() {
        return instance == null ? null : instance.get();
    }

    private void requestOverlayPermission() {
        // On permanent denial the user is sent to the system permission page; a temporary denial
        // only shows a toast, and a grant needs no further work.
        PermissionManager.with(this)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        if (never) {
                            showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            PermissionManager.startPermissionActivity(getActivity(), denied);
                        } else {
                            showToast("获取悬浮窗权限失败");
                        }
                    }

                    @Override
                    public void onGranted(List<String> grantedList, boolean all) {
                    }
                });
    }

    /**
     * Keeps the timestamp of the next local midnight and, once it has passed, resets the daily tip
     * count. Example in UTC+8 (offset 28,800,000) at now = 7,200,000: (7,200,000 + 28,800,000) %
     * 86,400,000 = 36,000,000, day start = -28,800,000, next = 57,600,000. The raw offset ignores
     * daylight saving.
     */
    public static void refreshNotVipDate() {
        // Seeds the key only when absent (-1); the block below then compares against it, so a
        // fresh seed never triggers a reset.
        if(CacheToolsUtil.getInstance().getLong("notVipDateInfo", -1) == -1) {
            long currentTimeMillis = System.currentTimeMillis();
            long timeZoneOffset = TimeZone.getDefault().getRawOffset();
            long currentDayStart = currentTimeMillis - (currentTimeMillis + timeZoneOffset) % (24 * 60 * 60 * 1000);
            long nextDayStart = currentDayStart + (24 * 60 * 60 * 1000);
            CacheToolsUtil.getInstance().putLong("notVipDateInfo", nextDayStart);
        }
        if (System.currentTimeMillis() >= CacheToolsUtil.getInstance().getLong("notVipDateInfo")) {
            long currentTimeMillis = System.currentTimeMillis();
            long timeZoneOffset = TimeZone.getDefault().getRawOffset();
            long currentDayStart = currentTimeMillis - (currentTimeMillis + timeZoneOffset) % (24 * 60 * 60 * 1000);
            long nextDayStart = currentDayStart + (24 * 60 * 60 * 1000);
            CacheToolsUtil.getInstance().putLong("notVipDateInfo", nextDayStart);
            //如果当前时间大于保存的第二天开始的时间，则第二天要重新计算
            CacheToolsUtil.getInstance().putInt("notVipTipsCount", 0);
            Log.i("HomeActivity", " 需重置时间");
        } else {
            Log.i("HomeActivity", " 第二天时间戳:" + CacheToolsUtil.getInstance().getLong("notVipDateInfo") + " 当前时间时间戳:" + System.currentTimeMillis());
        }
    }

    /**
     * VIP users always get true. Others get false on the first three calls per day (count goes 1,
     * 2, 3) and true from the fourth call until refreshNotVipDate resets the count after midnight.
     */
    private boolean isVipOrTipsLimitReached() {

        UserSession.getInstance().getUserInfoCache();
        UserSession.getInstance().getToken();
        int isVip = UserSession.getInstance().getIsVip();

        if (isVip == 1) {
            return true; // VIP 用户直接返回 true
        }

        // 检查非VIP提示计数，如果未达到限制，则递增计数并返回 false
        refreshNotVipDate();
        int notVipTipsCount = CacheToolsUtil.getInstance().getInt("notVipTipsCount", 0);

        if (notVipTipsCount < 3) {
            CacheToolsUtil.getInstance().putInt("notVipTipsCount", notVipTipsCount + 1);
            return false;
        } else {
            return true; // 提示计数达到限制
        }
    }

    /**
     * The overlay check only runs after the usage-access and Xiaomi popup checks pass, so at most
     * one of these dialogs chain is shown per call.
     */
    private void checkFloatingPermission() {
        if (!checkBackgroundPopupPermission()) {
            return;
        }

        // 检查是否已经获得了悬浮窗权限
        if (!PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            // 如果没有权限，构造并显示自定义 BaseDialog
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.floating_permission_dialog) // 设置你的对话框布局文件
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_dialog_floating_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> onFloatingPermissionConfirm(dialog, button))
                    .setOnKeyListener((dialog, event) -> {
                        // Consuming every key event means only the confirm button can close this
                        // dialog; it reappears on each resume while advanced mode is on and the
                        // permission is missing.
                        return true; // 阻止手动关闭对话框
                    })
                    .show();
        }
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow(int, int, String) through reflection with this app's uid
     * and package; any failure (method absent, unexpected return type) is treated as not allowed.
     */
    private boolean isXiaomiPopupAllowed() {
        AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = ops.getClass();
            Class[] args = new Class[3];
            args[0] = int.class;
            args[1] = int.class; //int uid;
            args[2] = String.class; //String packageName;

            Method checkOP = clazz.getMethod("checkOpNoThrow", args);

            final int OP_BACKGROUND_START_ACTIVITY = 10021;//小米定义的 10021 代表弹出界面管理
            Object obj = checkOP.invoke(ops, OP_BACKGROUND_START_ACTIVITY, android.os.Process.myUid(), getContext().getPackageName());
            // Any mode other than MODE_ALLOWED, including default or ignored, counts as denied.
            return ((Integer) obj).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("===", "not support");
            return false;
        }
    }

    private void openAppDetailsFromDialog(BaseDialog dialog, View view) {
        openAppSettings(getContext());
        dialog.dismiss();
    }

    private void openUsageAccessSettings(BaseDialog dialog, Button button) {
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        dialog.dismiss();
    }

    private void onFloatingPermissionConfirm(BaseDialog dialog, Button button) {
        // 手动触发权限请求流程，因为你已经有了自己的对话框
        if (!PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {

            requestOverlayPermission();
        }
        dialog.dismiss();
    }

    /**
     * Stops the temporary-unlock and all-day services only when their flags are set, clears all
     * lock flags, and marks exitApp so that state is stored before the process ends.
     */
    private void exitApplication(BaseDialog dialog, View view) {
        // 在这里执行退出应用的操作
        // 判断临时解锁是否开启，如果开启则关闭
        if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false)) {
            Intent intent = new Intent(HomeActivity.this, TemporaryRunningService.class);
            stopService(intent);
            CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
        }
        // 判断是否开启全天锁定，如果开启则关闭
        if (CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false)) {
            Intent intent = new Intent(HomeActivity.this, AllDayLockingService.class);
            stopService(intent);
            CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", false);
        }
        // 关闭应用限制计时
        CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", false);
        CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", false);
        CacheToolsUtil.getInstance().putBoolean("exitApp", true);
        // Hides the task at once; the 500 ms delay below then finishes all tracked activities and
        // ends the process with System.exit(0).
        moveTaskToBack(false);

        // 在等待毫秒后结束应用
        postDelayed(() -> {
            AppExitManager.getInstance().finishAllActivities();
            System.exit(0);
        }, 500);
    }

    private void returnToLauncher(BaseDialog dialog, View view) {
        // 在这里执行返回到桌面的操作
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Sends the user to the home screen without finishing this activity, so services and the
        // timer keep running.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);

        dialog.dismiss();
    }

    public static void start(Context context) {
        startWithFragment(context, HomeFragment.class);
    }

    public static void startWithFragment(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        // A Class is Serializable, so onNewIntent can read it back with getSerializable("index")
        // and map it to a page through the adapter.
        intent.putExtra("index", fragmentClass);
        boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
        if (enableAdvancedMode) {
            // In advanced mode the screen is left out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        // 如果不是通过Activity启动的话，需要加入新的标记位
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startMonitorPhoneService(){
        // Skips the start if the service already runs; from Android O a background start needs
        // startForegroundService, and the application context keeps the service off this
        // activity's lifetime.
        if(!ServiceUtil.isServiceRunning(MonitorPhoneService.class.getName(), getContext())) {
            Intent i = new Intent(getContext(), MonitorPhoneService.class);
            Log.d("HomeActivity","HomeActivity前台通知准备开启");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(i);
            } else {
                getApplicationContext().startService(i);
            }
        }
    }
    /**
     * Serializes device info to JSON; only above API 26 (strictly greater than O) is it
     * RSA-encrypted and added as a "deviceInfo" header to every EasyConfig request, otherwise no
     * header is set.
     */
    public void reportDeviceInfo(){
        String deviceInfo1 = new Gson().toJson(AppApplication.getAppDeviceInfo(getActivity()));
        Log.i("deviceInfo1","(设备信息原值) = " +deviceInfo1);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
        String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnQmf7JMOdLThT+vgZpS2TbLKCxjdPpj10GCS7V6vGVDuW4zfmkk29Dh7wep/dcReDXvIEOz6p2Kdu+wJ/S8ogNG+F/A085LC0ElzWdr83KtltT11uEEoP7Dhds0K1hGTc/jxbzWwx6vpeDH8ZsLS0Ur8syTqPKy6NrlMvP1ogiwIDAQAB";
        // The encryption result is run through Gson again, so the header carries its JSON form.
        String encryptedDeviceInfo = new Gson().toJson(CryptoUtil.encryptByRsaPublicKey(publicKey, deviceInfo1));
        EasyConfig.getInstance().addHeader("deviceInfo", encryptedDeviceInfo);
        Log.i("deviceInfo1","(设备信息) = " +encryptedDeviceInfo);
        }
    }

    @Override
    public void initData() {

        // Page order 0–3 must match the indices used in onNavigationItemSelected, onNewIntent and
        // onResume.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(HomeFragment.newInstance());
        mPagerAdapter.addFragment(ApplyFragment.newInstance());
        mPagerAdapter.addFragment(StatisticsFragment.newInstance());
        mPagerAdapter.addFragment(SettingFragment.newInstance());
        mViewPager.setAdapter(mPagerAdapter);
        // Routes the launch intent through the same path as later intents so the page chosen by
        // startWithFragment is shown.
        onNewIntent(getIntent());

        //开启前台服务
        postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.delayStartMonitorService(HomeActivity.this);
            }
        }, 1000);

        UserSession.getInstance().getUserInfoCache();
        String token = UserSession.getInstance().getToken();
        // An empty token skips the check; a non-empty token that fails it returns early, so no
        // device info, OpenInstall events or online timer for that launch.
        if(!TextUtils.isEmpty(token)) {
            if(!UserInfoUtils.checkToken(getActivity())){
                //token失效，需要重新登录
                return ;
            }
        }

        reportDeviceInfo();
        OpenInstall.reportEffectPoint("custom_activition", 1);
        // First tick after 60 s, then every 60 s on the timer thread. With counter 1 a tick
        // reports "event_activition" and "online_60" and moves to 2; ticks then report online_120
        // … online_840, and from 15 on "online_900" with no further increment.
        timer.schedule(onlineTask = new TimerTask() {
            @Override
            public void run() {
                if(onlineCounter == 1) {
                    OpenInstall.reportEffectPoint("event_activition", 1);
                }
                if(onlineCounter > 0) {
                    OpenInstall.reportEffectPoint("online_" + (onlineCounter >= 15 ? 900: (onlineCounter++)*60),1);
                }
            }
        }, 60000,60000);
    }

    @Override
    public void initView() {
        // Set first so getInstance and finishInstance work as soon as the views exist.
        instance = new WeakReference<>(this);
        mViewPager = findViewById(R.id.vp_home_pager);
        mNavigationView = findViewById(R.id.bv_home_navigation);
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setOnNavigationItemSelectedListener(this);
        //禁用item提示
        Menu menu = mNavigationView.getMenu();
        // Consuming long clicks on every menu item stops the navigation bar from showing its item
        // tooltips.
        for (int i = 0; i < menu.size(); i++) {
            mNavigationView.findViewById(menu.getItem(i).getItemId()).setOnLongClickListener(v -> {
                return true;
            });
        }

        if (GDTUtils.ksgap == 3) {
            c_2.b(this, 2, 2);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the dialog offers a full
        // exit or a return to the launcher.
        new BaseDialog.Builder<>(this)
                // 设置布局文件
                .setContentView(R.layout.exit_application_dialog)
                .setAnimStyle(AnimAction.ANIM_SCALE)
                // 添加多个点击事件
                .setOnClickListener(R.id.st_exit_application, (dialog, view) -> exitApplication(dialog, view))
                .setOnClickListener(R.id.st_back_home, (dialog, view) -> returnToLauncher(dialog, view))
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        final Context appContext = getApplicationContext();
        // The monitor service is always stopped here, the temporary service only if running; the
        // all-day service is left alone.
        appContext.stopService(new Intent(getContext(), MonitorPhoneService.class));
        if(ServiceUtil.isServiceRunning(TemporaryRunningService.class.getName(), getContext())) {
            appContext.stopService(new Intent(getContext(), TemporaryRunningService.class));
        }
        mViewPager.setAdapter(null);
        mNavigationView.setOnNavigationItemSelectedListener(null);
        if (onlineTask != null) {
            onlineTask.cancel();
            // purge drops the cancelled task from the shared timer's queue while the timer stays
            // usable for the next instance.
            timer.purge();
        }
        // Clears the reference only if it still points at this object, so a newer HomeActivity
        // registered meanwhile is not lost.
        if (instance != null && instance.get() == this) {
            instance.clear();
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Choosing the home tab also asks GDTUtils for an interstitial, including when onNewIntent
        // or onResume select it through setSelectedItemId.
        switch (item.getItemId()) {
            case R.id.menu_home:
                mViewPager.setCurrentItem(0);
                GDTUtils.getInstance(getActivity()).loadInterPopRandom(getActivity(), GDTUtils.randomcp);
                return true;
            case R.id.home_apply:
                mViewPager.setCurrentItem(1);
                return true;
            case R.id.home_statistics:
                mViewPager.setCurrentItem(2);
                return true;
            case R.id.home_setting:
                mViewPager.setCurrentItem(3);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new intent's extras.
        setIntent(intent);
        // -1 when the "index" extra is missing or names a fragment class the adapter does not
        // hold; the current page then stays.
        int index = mPagerAdapter.getFragmentIndex(getSerializable("index"));
        if (index == -1) {
            return;
        }

        mViewPager.setCurrentItem(index);
        switch (index) {
            case 0:
                mNavigationView.setSelectedItemId(R.id.menu_home);
                break;
            case 1:
                mNavigationView.setSelectedItemId(R.id.home_apply);
                break;
            case 2:
                mNavigationView.setSelectedItemId(R.id.home_statistics);
                break;
            case 3:
                mNavigationView.setSelectedItemId(R.id.home_setting);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops the timer task from reporting while paused; onResume sets it back to 1, so the
        // ladder restarts at online_60 and event_activition is sent again.
        onlineCounter = -1;

        // 如果dialog不为空并且正在显示则关闭
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onlineCounter = 1;
        // This extra is never removed, so every resume with the same intent returns to the home
        // page; the settings flag below is removed after one use.
        boolean refreshCountdown = getIntent().getBooleanExtra("restartCountdown", false);
        if (refreshCountdown) {
            mViewPager.setCurrentItem(0);
            mNavigationView.setSelectedItemId(R.id.menu_home);
        }

        // 获取布尔值，如果不存在则返回 false
        boolean openTheTemporarilyUnlock = getIntent().getBooleanExtra("goSettingPageFlag", false);
        if (openTheTemporarilyUnlock) {
            // 处理相关操作
            mViewPager.setCurrentItem(3);
            mNavigationView.setSelectedItemId(R.id.home_setting);
            getIntent().removeExtra("goSettingPageFlag");
        }

        // Advanced mode re-runs the permission chain on every resume until the permissions are in
        // place.
        boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
        if (enableAdvancedMode) {
            checkFloatingPermission();
        }
    }

}

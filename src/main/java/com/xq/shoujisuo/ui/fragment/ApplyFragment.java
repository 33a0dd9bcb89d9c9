/*
 * Drives the app-management tab. It has a button that starts KidLauncherService after a chain of
 * permission checks, a time-limit list read from JSON in CacheToolsUtil, and an allowed-apps grid
 * of at most three saved apps plus a trailing "查看更多" cell. onResume restores both switches from
 * cache, reads login and VIP state, shows loading and posts scheduleRefresh 500 ms later. That
 * reloads the lists for VIP users and sends message 1, whose handler swaps the empty and filled
 * layouts and hides the status view. The static flags appTimeLimitEnabled and canUseListEnabled
 * mirror cache keys, and are forced off at a toggle or resume when usage access or overlay
 * permission is missing.
 */
package com.xq.shoujisuo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.SwitchButton;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.TitleBarFragment;
import com.xq.shoujisuo.ui.activity.AppCanUseActivity;
import com.xq.shoujisuo.ui.activity.AppSetTimeLimitActivity;
import com.xq.shoujisuo.ui.activity.GuideVideoActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.LoginActivity;
import com.xq.shoujisuo.ui.activity.PermissionSettingsActivity;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.ui.adapter.AppLimitTimeAdapter;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.MobileInfoUtils;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.widget.NonScrollableRecyclerView;
import com.xq.shoujisuo.widget.StatusLayout;

import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;
import app.ui.StatusLayoutOwner;
import app.data.bean.UserSession;
import app.ui.dialog.VipDialogs;
import app.bean.AppCacheBean;
import app.bean.AppBean;
import app.bean.AppLimitTimeBean;
import com.hjq.base.action.AnimAction;
import com.xq.shoujisuo.aop.SingleClick;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the item-click listener for both adapters and tells them apart by the RecyclerView
 * passed to onItemClick. It also exposes statusLayout through StatusLayoutOwner, which the loading
 * and hide calls act on.
 */
public final class ApplyFragment extends TitleBarFragment<HomeActivity> implements
        BaseAdapter.OnItemClickListener,
        StatusLayoutOwner {
    /**
     * Returned by getStatusLayout, so showLoading in onResume and hideStatus in the handler both
     * act on this view.
     */
    private StatusLayout  statusLayout;
    private ImageView     kidLauncherButton;
    private AppCompatImageView addTimeLimitButton;
    private AppCompatImageView timeLimitHelpButton;
    private AppCompatTextView  addAppTimeLimitText;
    private AppCompatImageView addCanUseAppsButton;
    private AppCompatImageView canUseAppHelpButton;
    private AppCompatTextView  addCanUseAppsText;
    private LinearLayout applicationTimeLimitLayout;
    private LinearLayout appTimeLimitEmptyLayout;
    private RecyclerView appTimeLimitList;
    private LinearLayout appTimeLimitHaveDataLayout;
    private SwitchButton appTimeLimitSwitch;
    private LinearLayout addCanUseAppsLayout;
    private LinearLayout canUseAppHaveDataLayout;
    private SwitchButton canUseAppSwitch;
    private NonScrollableRecyclerView canUseAppList;

    /**
     * Set once in initAdapters from the attached activity; both list loaders use it for icon
     * lookups, which throw NameNotFoundException for packages that are no longer installed.
     */
    private PackageManager packageManager;
    /**
     * One Gson instance parses and writes every JSON value this class keeps in CacheToolsUtil: the
     * package list, each package's time list, "recordTimeMap" and "availableUseList".
     */
    private Gson gson;

    /**
     * Static, so other classes can read it without an instance. Every place here that changes it
     * also writes the value to "turnOnTheAppTimeLimitMark", and onResume reloads it from that key.
     */
    public static boolean appTimeLimitEnabled = false;
    /**
     * Same rule as appTimeLimitEnabled, backed by the cache key "availableUseListEnable": each
     * change here is written there and onResume reads it back.
     */
    public static boolean canUseListEnabled = false;

    /**
     * Cached only for the vendor branch of checkSelfStartPermission; the other branch builds a new
     * dialog on each call.
     */
    private BaseDialog selfStartDialog;
    /**
     * Starts true and is cleared the first time the cached self-start dialog is shown. The vendor
     * branch therefore shows it once per fragment instance, and later calls take the other branch.
     */
    private boolean selfStartDialogPending = true;
    /**
     * Created lazily by whichever of checkTimeLimitPermissions or checkSelfStartPermission needs
     * it first. Its OK handler is onAllowsShowOk or onXiaomiOk depending on that order, and both
     * open app settings and dismiss. onPause dismisses it.
     */
    private BaseDialog allowsShowDialog;
    /**
     * Built on first need by checkUsageAccess and reused afterwards, with a showing check so one
     * tap never stacks a second copy.
     */
    private BaseDialog usageAccessDialog;
    /**
     * Built on first need by checkOverlayPermission and reused, guarded by isShowing like the
     * usage-access dialog.
     */
    private BaseDialog floatingPermissionDialog;

    private AppLimitTimeAdapter appLimitAdapter;
    /**
     * Backing list handed to appLimitAdapter once in initAdapters. loadAppLimitList clears and
     * refills it but never replaces it.
     */
    private List<AppLimitTimeBean> appLimitItems;
    /**
     * Package names parsed from "appLimitTimeList". It stays null until loadAppLimitList finds a
     * saved value, and the handler treats null as no data without touching the switch.
     */
    private List<String> appLimitPackages;
    /**
     * When non-empty at load time, its packages are removed from the saved time-limit list and
     * from "recordTimeMap", and then it is cleared.
     */
    private List<String> removedPackages;
    /**
     * When non-empty and a missing package is met among the first three grid entries, its entries
     * are removed from the saved allowed-apps list and then it is cleared.
     */
    private List<AppCacheBean> uninstalledUseList;
    private AppInfoAdapter canUseAdapter;
    /**
     * Backing list for the grid. It holds at most three app cells from loadCanUseList plus the
     * "查看更多" cell appended by the handler.
     */
    private List<AppBean> canUseItems;
    /**
     * The full parsed allowed-apps list. Only its first three entries get cells, but its size
     * decides whether the filled layout and the permission checks run.
     */
    private List<AppCacheBean> availableUseList;

    /**
     * Set only by refreshLoginState. isVip gates list loading in scheduleRefresh and the add-text
     * actions in onClick.
     */
    private boolean isVip = false;
    private boolean isLoggedIn = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 时间限制
                if (appLimitPackages != null) {
                    // The filled layout needs both saved packages and a login. Otherwise the
                    // section is reset and the switch is forced off and saved, since an empty list
                    // leaves nothing to limit.
                    if (!appLimitPackages.isEmpty() && isLoggedIn) {
                        appTimeLimitEmptyLayout.setVisibility(View.GONE);
                        addTimeLimitButton.setVisibility(View.VISIBLE);
                        appTimeLimitHaveDataLayout.setVisibility(View.VISIBLE);
                        appLimitAdapter.notifyDataSetChanged();
                        updateListHeight();
                    } else {
                        appTimeLimitEmptyLayout.setVisibility(View.VISIBLE);
                        addTimeLimitButton.setVisibility(View.GONE);
                        appTimeLimitHaveDataLayout.setVisibility(View.GONE);
                        appTimeLimitSwitch.setChecked(false);
                        appTimeLimitEnabled = false;
                        CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", appTimeLimitEnabled);
                    }
                    updateListHeight();
                } else {
                    // Null means no list was ever loaded. Unlike the empty case, the switch and
                    // its cache key are left unchanged here.
                    appTimeLimitEmptyLayout.setVisibility(View.VISIBLE);
                    addTimeLimitButton.setVisibility(View.GONE);
                    appTimeLimitHaveDataLayout.setVisibility(View.GONE);
                }
                // 可使用应用
                if (availableUseList != null && availableUseList.size()>0 && isLoggedIn) {
                    canUseAdapter.setShowMore(true);
                    // Appends the "查看更多" cell only if the last item is not one already, so
                    // repeated refreshes add it once. onItemClick treats the last position as this
                    // cell, and with no items loaded no cell is added.
                    if (canUseItems.size() > 0 && !canUseItems.get(canUseItems.size() - 1).getAppName().equals("查看更多")) {
                        canUseItems.add(new AppBean("查看更多",getDrawable(R.mipmap.more_icon),""));
                    }
                    canUseAdapter.notifyDataSetChanged();
                    addCanUseAppsButton.setVisibility(View.VISIBLE);
                    canUseAppHaveDataLayout.setVisibility(View.VISIBLE);
                    addCanUseAppsLayout.setVisibility(View.GONE);
                    if (availableUseList.size() > 0) {
                        // Showing the grid also runs the time-limit and overlay checks, which may
                        // pop up their guide dialogs right after the list appears.
                        checkTimeLimitAllowed(ApplyFragment.this);
                        checkOverlayAllowed(ApplyFragment.this);
                    }
                } else {
                    addCanUseAppsButton.setVisibility(View.GONE);
                    canUseAppHaveDataLayout.setVisibility(View.GONE);
                    addCanUseAppsLayout.setVisibility(View.VISIBLE);
                }
                // Ends the loading state started in onResume, whichever branches ran above.
                hideStatus();
            }
        }
    };

    /**
     * 会员时加载列表数据，然后通知Handler刷新界面
     */
    private void scheduleRefresh() {
        // Non-VIP users skip loading. The handler then works on whatever the last VIP load left,
        // which is null on first run, and shows the empty layouts when logged out.
        if (isVip) {
            loadAppLimitList();
            loadCanUseList();
        }
        // 使用Message发送刷新消息到Handler
        Message message = Message.obtain();
        // what = 1 is the only code handleMessage acts on; Message.obtain takes a message from the
        // shared pool rather than allocating one.
        message.what = 1;
        handler.sendMessage(message);
    }

    public static ApplyFragment newInstance() { return new ApplyFragment(); }

    @Override
    public int getLayoutId() { return R.layout.apply_fragment; }

    @Override
    public void initView() {

        kidLauncherButton = findViewById(R.id.iv_kid_launcher_button);
        addTimeLimitButton = findViewById(R.id.iv_add_application_time_limit);
        timeLimitHelpButton = findViewById(R.id.iv_add_application_time_help);
        addAppTimeLimitText = findViewById(R.id.tv_apply_time_limit_app_add);

        statusLayout = findViewById(R.id.sl_apply_status);
        applicationTimeLimitLayout = findViewById(R.id.ll_application_time_limit);
        appTimeLimitEmptyLayout = findViewById(R.id.ll_app_time_limit);
        appTimeLimitList = findViewById(R.id.rv_app_time_limit);
        appTimeLimitHaveDataLayout = findViewById(R.id.ll_app_time_limit_have_data);
        appTimeLimitSwitch = findViewById(R.id.sb_app_time_limit_switch);

        addCanUseAppsButton = findViewById(R.id.iv_add_can_use_apps);
        canUseAppHelpButton = findViewById(R.id.iv_can_use_app_help);
        addCanUseAppsLayout = findViewById(R.id.ll_add_can_use_apps);
        addCanUseAppsText = findViewById(R.id.tv_can_use_app_add);
        canUseAppHaveDataLayout = findViewById(R.id.ll_can_use_app_have_data);
        canUseAppSwitch = findViewById(R.id.sb_can_use_app_switch);
        canUseAppList = findViewById(R.id.rv_can_use_app_list);

        setOnClickListener(kidLauncherButton,
                addTimeLimitButton, timeLimitHelpButton, addAppTimeLimitText, appTimeLimitSwitch,
                addCanUseAppsButton, canUseAppHelpButton, addCanUseAppsText, canUseAppSwitch
        );
    }

    @Override
    public void initData() {
        initAdapters();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == kidLauncherButton) {
            // One-time shortcut: when more than two of the four items counted by
            // countMissingPermissions are missing and "firstPermission" is still true (its
            // default), the flag is cleared and the permission screen opens. For example, no
            // recorded self-start (1), no usage stats (2) and no battery exemption (3) give 3 > 2.
            if (countMissingPermissions() > 2 && CacheToolsUtil.getInstance().getBoolean("firstPermission",true)) {
                CacheToolsUtil.getInstance().putBoolean("firstPermission",false);
                Intent intent = new Intent(getContext(), PermissionSettingsActivity.class);
                // In advanced mode every screen opened from this fragment is kept out of the
                // recent-tasks list; the same check repeats before each startActivity below.
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
            } else {
                // 检查所需权限
                if (checkSelfStartPermission()) {
                    // 判断服务是否已经启动
                    if (!ServiceUtil.isServiceRunning(KidLauncherService.class.getName(),getContext())) {
                        Intent service = new Intent(getContext(), KidLauncherService.class);
                        getContext().startService(service);
                        CacheToolsUtil.getInstance().putBoolean("openTheKidLauncher",true);
                    } else {
                        showToast("已启动儿童空间，请勿重复打开！");
                    }
                }
            }
        } else if (view == addAppTimeLimitText) {
            // Type 1 sends a user with no stored token to LoginActivity. A logged-in non-VIP user
            // gets the pay dialog instead of the editor.
            refreshLoginState(1);
            if (isVip) {
                // && short-circuits, so the overlay check runs only once usage access passes. Each
                // failing check shows its own guide dialog.
                if (checkTimeLimitPermissions() && checkOverlayPermission()) {
                    Intent intent = new Intent(getContext(), AppSetTimeLimitActivity.class);
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    }
                    startActivity(intent);
                }
            } else if (isLoggedIn) {
                new VipDialogs.ToPayDialog(getContext())
                        .showTimeLimit()
                        .show();
            }
        } else if (view == addTimeLimitButton) {
            Intent intent = new Intent(getContext(), AppSetTimeLimitActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        } else if (view == timeLimitHelpButton) {
            Intent intent = new Intent(getContext(), GuideVideoActivity.class);
            intent.putExtra("guide_title", getString(R.string.use_time_limit_title));
            intent.putExtra("video_url", "http://files.example/video/3.mp4");
            startActivity(intent);
        } else if (view == appTimeLimitSwitch) {
            // An on state is kept only if both permission checks pass; otherwise the switch is set
            // back off. Either way the result is saved and "notFirstLockAppMark" is reset to
            // false.
            if (appTimeLimitSwitch.isChecked()) {
                if (checkTimeLimitPermissions() && checkOverlayPermission()) {
                    appTimeLimitEnabled = appTimeLimitSwitch.isChecked();
                } else {
                    appTimeLimitSwitch.setChecked(false);
                    appTimeLimitEnabled = false;
                }
            } else {
                appTimeLimitEnabled = false;
            }
            CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", appTimeLimitEnabled);
            CacheToolsUtil.getInstance().putBoolean("notFirstLockAppMark", false);
        } else if (view == addCanUseAppsButton) {
            Intent intent = new Intent(getContext(), AppCanUseActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        } else if (view == canUseAppHelpButton) {
            Intent intent = new Intent(getContext(), GuideVideoActivity.class);
            intent.putExtra("guide_title", getString(R.string.white_list_usage_title));
            intent.putExtra("video_url", "http://files.example/video/4.mp4");
            startActivity(intent);
        } else if (view == addCanUseAppsText) {
            // Same login and VIP gate as the time-limit add text, ending in the allowed-apps
            // editor or the allowed-apps pay dialog.
            refreshLoginState(1);
            if (isVip) {
                Intent intent = new Intent(getContext(), AppCanUseActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
            } else if (isLoggedIn) {
                new VipDialogs.ToPayDialog(getContext())
                        .showCanUseApp()
                        .show();
            }
        } else if (view == canUseAppSwitch) {
            // Mirrors the time-limit switch: on survives only with both permissions, the result
            // goes to "availableUseListEnable", and "firstWhiteListMark" is reset to false.
            if (canUseAppSwitch.isChecked()) {
                if (checkTimeLimitPermissions() && checkOverlayPermission()) {
                    canUseListEnabled = canUseAppSwitch.isChecked();
                } else {
                    canUseAppSwitch.setChecked(false);
                    canUseListEnabled = false;
                }
            } else {
                canUseListEnabled = false;
            }
            CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", canUseListEnabled);
            CacheToolsUtil.getInstance().putBoolean("firstWhiteListMark", false);
        }
    }

    @Override
    public void onResume() {
        // Order matters. The switches are restored from cache before refreshLoginState(0), which
        // may force them off for a logged-out user. The list refresh is deferred 500 ms, and the
        // rechecks below can again switch them off and show guide dialogs.
        super.onResume();
        // 恢复应用限时开关的开启状态
        appTimeLimitEnabled = CacheToolsUtil.getInstance().getBoolean("turnOnTheAppTimeLimitMark",false);
        appTimeLimitSwitch.setChecked(appTimeLimitEnabled);
        // 恢复白名单开关的开启状态
        canUseListEnabled = CacheToolsUtil.getInstance().getBoolean("availableUseListEnable",false);
        canUseAppSwitch.setChecked(canUseListEnabled);
        showLoading();
        refreshLoginState(0);
//      适用Handler来刷新UI
        postDelayed(this::scheduleRefresh, 500);
        // Turns off an enabled time-limit switch when usage access or overlay permission is
        // missing now, for example after returning from settings without granting it.
        if (appTimeLimitEnabled && (!checkTimeLimitPermissions() || !checkOverlayPermission())) {

            appTimeLimitSwitch.setChecked(false);
            appTimeLimitEnabled = false;
            CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", appTimeLimitEnabled);
        }
        // Same recheck for the allowed-apps switch, which needs the same two permissions.
        if (canUseListEnabled && (!checkTimeLimitPermissions() || !checkOverlayPermission())) {
            canUseAppSwitch.setChecked(false);
            canUseListEnabled = false;
            CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", canUseListEnabled);
        }
    }

    @Override
    public void onPause() {
        // Only allowsShowDialog is dismissed here; the usage-access, overlay and self-start
        // dialogs are left as they are.
        if (allowsShowDialog != null && allowsShowDialog.isShowing()) {
            allowsShowDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Both adapters get their backing lists once. Later loads mutate those lists and call
     * notifyDataSetChanged rather than assigning new ones.
     */
    private void initAdapters() {
        // 获取PackageManager用于获取应用信息
        packageManager = getAttachActivity().getContext().getPackageManager();
        gson = new Gson();
        // 初始化AppLimitTimeAdapter和AppLimitTimeBean列表
        appLimitAdapter = new AppLimitTimeAdapter(getContext());
        canUseAdapter = new AppInfoAdapter(getContext());
        appLimitItems = new ArrayList<>();
        canUseItems = new ArrayList<>();
        appLimitAdapter.setOnItemClickListener(this);
        appLimitAdapter.setData(appLimitItems);
        appTimeLimitList.setAdapter(appLimitAdapter);
        appTimeLimitList.setVerticalScrollBarEnabled(true);
        // Four columns, so three app cells plus "查看更多" fill exactly one row.
        canUseAppList.setLayoutManager(new GridLayoutManager(getContext(),4));
        canUseAdapter.setOnItemClickListener(this);
        canUseAdapter.setData(canUseItems);
        canUseAppList.setAdapter(canUseAdapter);
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the base class setting for this fragment.
        return !super.isStatusBarEnabled();
    }

    @Override
    public StatusLayout getStatusLayout() { return statusLayout; }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView == appTimeLimitList) {
            AppSetTimeLimitActivity.start(getContext(), appLimitAdapter.getData().get(position).getPackageName(), true);
        } else if (recyclerView == canUseAppList) {
            if (position == canUseAdapter.getData().size() - 1) {
                Intent intent = new Intent(getContext(), AppCanUseActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * 检查使用情况权限，小米手机还检查后台弹出界面权限
     *
     * @return 权限都已具备时返回true，否则返回false
     */
    private boolean checkTimeLimitPermissions() {
        // Usage access is checked first and its dialog shown if missing. Only for the device type
        // matched by the case-insensitive compare is the popup op also checked, showing
        // allowsShowDialog unless it is already visible.
        if (!checkUsageAccess()) {
            return false;
        }
        if ("Xiaomi".equalsIgnoreCase(MobileInfoUtils.getMobileType())) {
            if (!checkXiaomiPopupPermission()) {
                if (allowsShowDialog == null) {
                    allowsShowDialog = new BaseDialog.Builder<>(getContext())
                            .setContentView(R.layout.allows_show_view_custom_dialog)
                            .setAnimStyle(AnimAction.ANIM_SCALE)
                            .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok,
                                    (dialog, view) -> onAllowsShowOk(dialog,view))
                            .create();
                }
                if (allowsShowDialog != null) {
                    allowsShowDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                    if (!allowsShowDialog.isShowing()) {
                        allowsShowDialog.show();
                    }
                }
                return false;
            }
        }
        return true;
    }

    private boolean hasUsageStatsAccess() {
        // Infers the grant from data: it asks for stats from time 0 to now and treats a null or
        // empty result as no access.
        long currentTime = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, currentTime);
        return stats != null && !stats.isEmpty();
    }

    /**
     * 检查使用情况权限，未授予时弹出引导对话框
     */
    private boolean checkUsageAccess() {
        // The dialog's key listener returns false, leaving key events to normal handling, and its
        // OK button opens the usage-access settings screen.
        if (!hasUsageStatsAccess()) {
            if (usageAccessDialog == null) {
                usageAccessDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_dialog_custom_ok,
                                (BaseDialog.OnClickListener<Button>) (dialog, button) -> onUsageAccessOk(dialog, button))
                        .setOnKeyListener((dialog, event) -> false)
                        .create();
            }
            if (!usageAccessDialog.isShowing()) {
                usageAccessDialog.show();
            }
            return false;
        }
        return true;
    }

    private boolean checkXiaomiPopupPermission() {
        // Calls AppOpsManager.checkOpNoThrow by reflection with a fixed op code, this app's uid
        // and package name, and counts only MODE_ALLOWED as granted. Any reflection failure, such
        // as the method being absent, is logged and yields false.
        AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        boolean result = false;
        try {
            Class<?> cls = ops.getClass();
            Class<?>[] type = new Class[] {int.class, int.class, String.class};
            Method authorized = cls.getMethod("checkOpNoThrow", type);
            result = (int) authorized.invoke(ops, 10021, android.os.Process.myUid(),
                    getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("===", "not support");
        }
        return result;
    }

    /**
     * OK handler used when checkSelfStartPermission creates the shared popup dialog. It behaves
     * exactly like onAllowsShowOk.
     */
    private void onXiaomiOk(BaseDialog dialog, View view) {
        openAppSettings(getContext());
        dialog.dismiss();
    }

    private void onAllowsShowOk(BaseDialog dialog, View view) {
        openAppSettings(getContext());
        dialog.dismiss();
    }

    private void openAppSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity.
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // API 9 and up open the app-details screen for this package by its package URI; the older
        // branch targets the legacy settings component by class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            mIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        context.startActivity(mIntent);
    }

    /**
     * 统计尚未授予的权限数量
     */
    private int countMissingPermissions() {
        // Counts four items: the cached self-start flag, usage-stats access, overlay permission
        // and the battery-optimization exemption. The first sets count to 1 instead of
        // incrementing, which is equal since count starts at 0.
        int count = 0;
        if (!CacheToolsUtil.getInstance().getBoolean("selfStartsPermission", false)) {
            count = 1;
        }
        if (!hasUsageStatsAccess()) {
            count++;
        }
        if (!PermissionManager.isGranted(getAttachActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            count++;
        }
        if (!PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            count++;
        }
        return count;
    }

    /**
     * 检查自启动、使用情况、悬浮窗等权限
     *
     * @return 权限都已具备时返回true，否则返回false
     *
     * 该方法会检查权限授权情况，如果未授权，则弹出授权提示对话框。
     * 用户可以选择前往系统设置界面，或选择稍后。
     */
    private boolean checkSelfStartPermission() {
        // 检查用户是否已经授权过自启动权限
        if (CacheToolsUtil.getInstance().getBoolean("selfStartsPermission",false)) {
            // 检查使用情况页面权限
            if (checkUsageAccess()) {
                // 检查悬浮窗权限
                if (checkOverlayPermission()) {
                    // 请求忽略电池优化
                    requestBatteryOptimization();
                    // 检查小米权限
                    if ("Xiaomi".equals(MobileInfoUtils.getMobileType())) {
                        // Reached only after self-start is recorded and usage access and overlay
                        // pass. The battery-optimization request just above does not change the
                        // return value.
                        if (!checkXiaomiPopupPermission()) {
                            if (allowsShowDialog == null) {
                                allowsShowDialog = new BaseDialog.Builder<>(getContext())
                                        .setContentView(R.layout.allows_show_view_custom_dialog)
                                        .setAnimStyle(AnimAction.ANIM_SCALE)
                                        .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok,
                                                (dialog, view) -> onXiaomiOk(dialog,view))
                                        .create();
                            }
                            if (allowsShowDialog != null) {
                                allowsShowDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                                allowsShowDialog.show();
                            }
                            return false;
                        }
                    }
                    // True only when every check passed; each false return above has already shown
                    // the dialog for the failing step.
                    return true;
                }
                return false;
            }
            return false;
        }
        // 若未授权则提示用户
        if (MobileInfoUtils.getMobileType().equals("HUAWEI") && selfStartDialogPending) {
            // The vendor path keeps one cached dialog and shows it only while
            // selfStartDialogPending is true. After the first showing, every later call takes the
            // else branch.
            if (selfStartDialog == null) {
                selfStartDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.self_starting_custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_self_starting_dialog_custom_later,
                                (dialog, view) -> {
                                    dialog.dismiss(); // 点击稍后，关闭对话框
                                })
                        .setOnClickListener(R.id.btn_self_starting_dialog_custom_ok,
                                (dialog, view) -> onHuaweiSelfStartOk(dialog,view))
                        .create();
            }
            if (selfStartDialog != null) {
                selfStartDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                selfStartDialog.show();
            }
            selfStartDialogPending = false;
        } else {
            // Built and shown on each call without caching, so repeated taps each create a new
            // dialog.
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.self_starting_custom_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_self_starting_dialog_custom_later,
                            (dialog, view) -> {
                                dialog.dismiss(); // 点击稍后，关闭对话框
                            })
                    .setOnClickListener(R.id.btn_self_starting_dialog_custom_ok,
                            (dialog, view) -> onSelfStartOk(dialog,view))
                    .show();
        }
        // Returns false whenever self-start is not recorded, even after a dialog. The OK handlers
        // record it, so the next tap moves on to the later checks.
        return false;
    }

    /**
     * 未忽略电池优化时申请该权限
     */
    private void requestBatteryOptimization() {
        // Does nothing when the exemption is already granted. A permanent denial opens the app's
        // permission settings; a full grant shows a confirmation toast.
        if (!PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            PermissionManager.with(this)
                    .permission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showToast("被永久拒绝授权，请手动授予权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                PermissionManager.startPermissionActivity(getActivity(), permissions);
                            } else {
                                showToast("获取权限失败");
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                showToast(getString(R.string.get_ignore_battery_optimizations));
                            }
                        }
                    });
        }
    }

    /**
     * Records "selfStartsPermission" as soon as the system manager is launched. Whether self-start
     * is actually enabled there is not checked.
     */
    private void onHuaweiSelfStartOk(BaseDialog dialog, View view) {
        // 启动华为自启动管理界面
        PackageManager packageManager = getContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.huawei.systemmanager");
        startActivity(intent);
        CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
        dialog.dismiss();
    }

    /**
     * Same recording rule, with the destination chosen by MobileInfoUtils.jumpStartInterface.
     */
    private void onSelfStartOk(BaseDialog dialog, View view) {
        new MobileInfoUtils().jumpStartInterface(getContext());
        CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
        dialog.dismiss();
    }

    /**
     * Opens the system usage-access list; hasUsageStatsAccess re-reads the grant on the next
     * check, such as the one in onResume.
     */
    private void onUsageAccessOk(BaseDialog dialog, Button button) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 检查悬浮窗权限，未授予时弹出引导对话框
     *
     * @return 如果已授予悬浮窗权限，则返回true；否则返回false
     */
    private boolean checkOverlayPermission() {
        // Checked against the attached activity. The dialog's key listener returns true for every
        // key, whereas the usage-access dialog returns false.
        if(!PermissionManager.isGranted(getAttachActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            if (floatingPermissionDialog == null) {
                floatingPermissionDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.floating_permission_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_dialog_floating_ok,
                                (BaseDialog.OnClickListener<Button>) (dialog, button) -> onOverlayOk(dialog, button))
                        .setOnKeyListener((dialog, event) -> true)
                        .create();
            }
            if (!floatingPermissionDialog.isShowing()) {
                floatingPermissionDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Opens the overlay settings page when the check already reports granted, otherwise asks
     * through PermissionManager. The dialog is dismissed in both cases.
     */
    private void onOverlayOk(BaseDialog dialog, Button button) {
        if (PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(intent);
        } else {
            // 申请权限
            PermissionManager.with(this)
                    .permission("android.permission.SYSTEM_ALERT_WINDOW")
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                PermissionManager.startPermissionActivity(getActivity(), permissions);
                            } else {
                                showToast("获取悬浮窗权限失败");
                            }
                        }

                        // A grant needs no action here, because the next onResume or switch tap
                        // rechecks the permission.
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }
                    });
        }
        dialog.dismiss();
    }

    private void loadAppLimitList() {
        // Reads "appLimitTimeList" as a JSON array of package names, with the literal "null" as
        // the default for a missing key. It then reads each package's own entry as a JSON array of
        // at least four strings; index 1 gets the home_timer_min suffix, so a stored 30 shows as
        // 30 followed by that text.
        String appLimitTimeString = CacheToolsUtil.getInstance().getString("appLimitTimeList", "null");
        if (!"null".equals(appLimitTimeString)) {
            // The same List<String> type serves both the package list and each per-package time
            // list.
            Type encrypter = new TypeToken<List<String>>() {}.getType();
            // Cleared before refilling so repeated refreshes do not duplicate rows;
            // appLimitPackages is reassigned from the parse.
            appLimitItems.clear();
            appLimitPackages = gson.fromJson(appLimitTimeString, encrypter);
            Log.i("ApplyFragment", "应用限制时间列表应用计数 " + appLimitPackages.size() + " " + appLimitPackages.toString());
            for (String packageName : appLimitPackages) {
                String timeString = CacheToolsUtil.getInstance().getString(packageName);
                List<String> timeList = gson.fromJson(timeString, encrypter);
                try {
                    if (packageManager.getApplicationIcon(packageName) != null) {
                        appLimitItems.add(new AppLimitTimeBean(packageManager.getApplicationIcon(packageName),
                                timeList.get(0),
                                timeList.get(1) + getString(R.string.home_timer_min),
                                timeList.get(2),
                                timeList.get(3),
                                packageName));
                    }
                }catch (PackageManager.NameNotFoundException e) {
                    // A package that is no longer installed still gets a row, using
                    // uninstall_icon, so its saved limits stay visible.
                    e.printStackTrace();
                    appLimitItems.add(new AppLimitTimeBean(getDrawable(R.mipmap.uninstall_icon),
                            timeList.get(0),
                            timeList.get(1) + getString(R.string.home_timer_min),
                            timeList.get(2),
                            timeList.get(3),
                            packageName));
                }
            }
            // Removed packages are dropped from the in-memory list, the saved list and, one key at
            // a time, from the "recordTimeMap" JSON object, which is re-read and rewritten for
            // each removed package.
            if (removedPackages != null && !removedPackages.isEmpty()) {
                appLimitPackages.removeAll(removedPackages);
                String asString = gson.toJson(appLimitPackages);
                CacheToolsUtil.getInstance().putString("appLimitTimeList", asString);
                for (String removedPackage : removedPackages) {
                    // 从总记录中删除卸载的APP
                    String recordAllString = CacheToolsUtil.getInstance().getString("recordTimeMap", "null");
                    if (!"null".equals(recordAllString)) {
                        Type recordType = new TypeToken<Map<String, String>>() {}.getType();
                        Map<String,String> recordMap = gson.fromJson(recordAllString, recordType);
                        recordMap.remove(removedPackage);
                        String recordMapString = gson.toJson(recordMap);
                        CacheToolsUtil.getInstance().putString("recordTimeMap", recordMapString);
                    }
                }
                removedPackages.clear();
            }
        }
    }

    /**
     * 加载应用可使用列表
     * 从本地缓存中获取已保存的应用可使用列表，并解析为应用缓存对象列表
     *
     * 对列表中最多前三个应用获取图标，如果应用未安装，则使用预设的卸载图标，
     * 并将应用的图标、名称和包名添加到UI列表中
     */
    private void loadCanUseList() {
        // 从本地缓存中获取应用可使用列表的JSON字符串
        String canUseListString = CacheToolsUtil.getInstance().getString("availableUseList", "null");
        // 检查如数据是否有效
        if (!"null".equals(canUseListString)) {
            // 定义用于解析JSON字符串的类型
            Type type = new TypeToken<List<AppCacheBean>>() {}.getType();
            // 清除Adapter中的旧数据
            canUseAdapter.getData().clear();
            // 将JSON字符串解析为List<AppCacheBean>对象
            availableUseList = gson.fromJson(canUseListString, type);
            // 检查解析后的列表是否为空
            if (!availableUseList.isEmpty()) {
                // 最多取前三个应用，更新图标和UI列表
                for (int i = 0; i < Math.min(availableUseList.size(), 3); i++) {
                    // Only the first min(size, 3) entries become cells. For example, five saved
                    // apps give three cells, and the handler then appends "查看更多".
                    try {
                        if (packageManager.getApplicationIcon(availableUseList.get(i).getPackageName()) != null) {
                            canUseItems.add(new AppBean(availableUseList.get(i).getAppName(),
                                    packageManager.getApplicationIcon(availableUseList.get(i).getPackageName()),
                                    availableUseList.get(i).getPackageName()
                            ));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A missing app keeps its cell with uninstall_icon and its saved name, as
                        // in the time-limit list.
                        canUseItems.add(new AppBean(availableUseList.get(i).getAppName(),
                                getDrawable(R.mipmap.uninstall_icon),
                                availableUseList.get(i).getPackageName()));
                        // 检查卸载列表是否为空,若不为空则进行对比删除卸载的APP，并清空列表
                        if (uninstalledUseList != null && !uninstalledUseList.isEmpty()) {
                            // This pruning sits inside the catch, so it runs only when a
                            // NameNotFoundException occurs among the first three entries. The
                            // pruned list is written back to "availableUseList" and the tracker
                            // cleared.
                            availableUseList.removeAll(uninstalledUseList);
                            String asString = gson.toJson(availableUseList);
                            CacheToolsUtil.getInstance().putString("availableUseList", asString);
                            uninstalledUseList.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * These static accessors expose private state of a given instance to other classes. They
     * return the live fields, so callers see and change the same lists and views. The raw List
     * here holds Strings.
     */
    public static List getAppLimitPackages(ApplyFragment fragment) {
        return fragment.appLimitPackages;
    }

    public static boolean isLogin(ApplyFragment fragment) {
        return fragment.isLoggedIn;
    }

    public static LinearLayout getAppTimeLimitEmptyLayout(ApplyFragment fragment) {
        return fragment.appTimeLimitEmptyLayout;
    }

    public static AppCompatImageView getAddTimeLimitButton(ApplyFragment fragment) {
        return fragment.addTimeLimitButton;
    }

    public static LinearLayout getAppTimeLimitHaveDataLayout(ApplyFragment fragment) {
        return fragment.appTimeLimitHaveDataLayout;
    }

    public static AppLimitTimeAdapter getAppLimitAdapter(ApplyFragment fragment) {
        return fragment.appLimitAdapter;
    }

    /**
     * Lets other classes recompute the time-limit list height after changing appLimitPackages,
     * which must then be non-null.
     */
    public static void refreshListHeight(ApplyFragment fragment) {
        fragment.updateListHeight();
    }

    public static SwitchButton getAppTimeLimitSwitch(ApplyFragment fragment) {
        return fragment.appTimeLimitSwitch;
    }

    /**
     * Runs the full check, so besides reporting it may show the usage-access or popup dialog.
     */
    public static boolean checkTimeLimitAllowed(ApplyFragment fragment) {
        return fragment.checkTimeLimitPermissions();
    }

    /**
     * Runs the full overlay check and may show its guide dialog.
     */
    public static boolean checkOverlayAllowed(ApplyFragment fragment) {
        return fragment.checkOverlayPermission();
    }

    public static AppCompatImageView getAddCanUseAppsButton(ApplyFragment fragment) {
        return fragment.addCanUseAppsButton;
    }

    public static LinearLayout getCanUseAppHaveDataLayout(ApplyFragment fragment) {
        return fragment.canUseAppHaveDataLayout;
    }

    public static LinearLayout getAddCanUseAppsLayout(ApplyFragment fragment) {
        return fragment.addCanUseAppsLayout;
    }

    /**
     * The raw List holds AppCacheBean entries parsed from "availableUseList".
     */
    public static List getAvailableUseList(ApplyFragment fragment) {
        return fragment.availableUseList;
    }

    public static AppInfoAdapter getCanUseAdapter(ApplyFragment fragment) {
        return fragment.canUseAdapter;
    }

    /**
     * The raw List holds AppBean cells, including "查看更多" once the handler has appended it.
     */
    public static List getCanUseItems(ApplyFragment fragment) {
        return fragment.canUseItems;
    }

    /**
     * 更新应用限时列表的高度
     *
     * 根据应用限制时间的列表长度及登录状态调整列表视图的高度
     */
    private void updateListHeight() {
        // Requires appLimitPackages to be non-null. Heights in dp are 75 for zero or one package
        // or when logged out, 148 for two, and 218 for three or more, converted by display density
        // and truncated to int. At density 2.625, 75 dp is 196.875 and becomes 196 px.
        int newHeight;
        // 计算新的列表高度
        if (appLimitPackages.size() > 1 && isLoggedIn) {
            if (appLimitPackages.size() == 2) {
                newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, getResources().getDisplayMetrics());
            } else {
                newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 218, getResources().getDisplayMetrics());
            }
        } else {
            // 当列表项数量小于等于1或用户未登录时，设置列表高度为最小
            newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        }
        // 获取列表视图的布局参数并更新高度
        ViewGroup.LayoutParams layoutParams = appTimeLimitList.getLayoutParams();
        // The new height goes back through setLayoutParams, and requestLayout makes the list
        // remeasure with it.
        layoutParams.height = newHeight;
        appTimeLimitList.setLayoutParams(layoutParams);
        appTimeLimitList.requestLayout(); // 强制布局系统重新计算布局
    }

    /**
     * Type 0, from onResume, only updates state; when logged out it also swaps visible filled
     * sections back and forces both switches off and saved. Type 1, from the add entries, updates
     * state the same way but sends a user with no token to LoginActivity with a toast. Other
     * values do nothing, and VIP means getIsVip equals 1.
     */
    private void refreshLoginState(int type) {

        String token = UserSession.getInstance().getToken();

        if (type == 0) {
            if (!TextUtils.isEmpty(token)) {
                isLoggedIn = true;
                Integer isVipStu = UserSession.getInstance().getIsVip();
                if (isVipStu == 1) {
                    isVip = true;
                } else {
                    isVip = false;
                }
            } else {
                isLoggedIn = false;
                isVip = false;
                // 未登录时关闭所有开关
                if (appTimeLimitHaveDataLayout.getVisibility() == View.VISIBLE) {
                    appTimeLimitEmptyLayout.setVisibility(View.VISIBLE);
                    addTimeLimitButton.setVisibility(View.VISIBLE);
                    appTimeLimitHaveDataLayout.setVisibility(View.GONE);
                }
                if (canUseAppHaveDataLayout.getVisibility() == View.VISIBLE) {
                    addCanUseAppsLayout.setVisibility(View.VISIBLE);
                    addCanUseAppsText.setVisibility(View.VISIBLE);
                    canUseAppHaveDataLayout.setVisibility(View.GONE);
                }
                // Being logged out disables both features regardless of permissions, and saves
                // that so the next onResume restores them off.
                appTimeLimitSwitch.setChecked(false);
                appTimeLimitEnabled = false;
                CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", appTimeLimitEnabled);
                canUseAppSwitch.setChecked(false);
                canUseListEnabled = false;
                CacheToolsUtil.getInstance().putBoolean("availableUseListEnable",canUseListEnabled);
            }
        } else if (type == 1) {
            // 检查用户是否已登录
            if (!TextUtils.isEmpty(token)) {
                isLoggedIn = true;
                Integer isVipStu = UserSession.getInstance().getIsVip();
                if (isVipStu == 1) {
                    isVip = true;
                } else {
                    isVip = false;
                }
            } else {
                showToastResource(R.string.login_not);
                isLoggedIn = false;
                Intent intent = new Intent(getContext(), LoginActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
            }
        }
    }
}

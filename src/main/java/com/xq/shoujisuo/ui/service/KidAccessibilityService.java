/*
 * An accessibility service that watches window-state events and, depending on cached settings,
 * pushes the user away from the notification shade, the uninstall and app-detail screens,
 * power-off dialogs and voice assistants. It does this with back or home global actions and a
 * full-screen tip overlay that lasts about two seconds. onAccessibilityEvent stores the package,
 * class and text of each event in fields, keeping the previous package and text for fingerprint
 * detection. It then tries the checks in a fixed order, and the first match wins. Each check reads
 * a cached state: 2 enforces it always, 1 enforces it only while a flag in
 * isAnyTemporaryUnlockEnabled is on, and any other value disables it.
 */
package com.xq.shoujisuo.ui.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import app.common.permission.PermissionManager;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.SettingsLockHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KidAccessibilityService extends AccessibilityService {
    private static final String TAG = "KidAccessibilityService";
    /**
     * Set in onServiceConnected and cleared only by this same object in onUnbind or onDestroy, so
     * the static helpers return false or do nothing while no service is bound; volatile so static
     * callers read the latest value.
     */
    private static volatile KidAccessibilityService instance;
    
    /**
     * overlayView and windowManager are non-null together while a tip is shown, and showOverlay
     * refuses to run while either is set, so at most one overlay exists; removeOverlay resets
     * both.
     */
    private View overlayView;
    private WindowManager windowManager;
    
    // 系统桌面包名
    private final Set<String> launcherPackages = new HashSet<>(Arrays.asList(
        "com.android.launcher3", "com.miui.home", "com.huawei.android.launcher",
        "com.oppo.launcher", "com.vivo.launcher", "com.bbk.launcher2"
    ));
    
    /**
     * Overwritten on every TYPE_WINDOW_STATE_CHANGED event; the delayed recheck reads these
     * fields, so it judges the newest event rather than the one that scheduled it.
     */
    public String packageName = "";
    public String className = "";
    public String eventText = "";
    /**
     * Previous event's package and text, read only by isFingerprintUnlocking.
     */
    private String previousPackageName = "";
    private String previousEventText = "";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps a second pull-down event from starting another recheck chain while one is waiting;
     * every path that ends the chain clears it.
     */
    private boolean pendingCheck = false;

    /**
     * Checks the shade at most twice, at about 350 ms and 700 ms after the first pull-down
     * candidate: retry starts at 0, the first miss makes it 1 and reposts, and the second miss
     * makes it 2, which ends the chain and clears pendingCheck.
     */
    private void scheduleNotificationCheck() {
        if (pendingCheck) return;
        pendingCheck = true;
    
        handler.postDelayed(new Runnable() {
            int retry = 0;
    
            @Override
            public void run() {
                // Passes the current fields, not values captured when scheduling, so a newer
                // window event decides the outcome.
                if (shouldBlockNotificationBar(packageName,
                        className,
                        eventText)) {

        
                    pendingCheck = false;
                    Log.d(TAG, "延迟复核确认用户下拉通知栏");
        
                    // One back now to close the shade, then the tip (which sends its own back if
                    // it is shown), then one more back 200 ms later in case the shade is still
                    // open.
                    performGlobalAction(GLOBAL_ACTION_BACK);
        
                    showOverlay("当前已阻止通知栏下拉");
                    handler.postDelayed(this::goBackAction, 200L);
                } else if (++retry < 2) {
                    // 继续等一会儿再查
                    handler.postDelayed(this, 350L);
                } else {
                    pendingCheck = false;
                }
            }
        
            private void goBackAction() {
                // 再次返回
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        }, 350L);
    }
    

    /**
     * 显示无障碍悬浮窗拦截提示
     */
    private void showOverlay(String tips) {
        // If a tip is already showing, this call does nothing, including the back action below, so
        // repeated blocks within the two-second window rely on their callers' own back or home
        // actions.
        if (windowManager != null || overlayView != null) {
            return;
        }
        // 检查是否已授予悬浮窗权限
        if (!PermissionManager.isGranted(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            Log.i(TAG, "未授权悬浮窗权限，无法显示阻止悬浮窗");
            return;
        }

        // Assigned before addView; if addView throws, both fields stay set until the delayed
        // removeOverlay clears them, which blocks further tips for two seconds.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Not focusable, so the tip never takes key focus; the layout flags let it extend over the
        // system bar areas.
        int windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        int pixelFormat = PixelFormat.TRANSLUCENT;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                flags,
                pixelFormat
        );

        // Real metrics include the system bars; the sizes are then forced portrait, e.g. 2400x1080
        // in landscape gives width 1080 and height 2400.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        int shortEdge = Math.min(width, height);
        int longEdge = Math.max(width, height);

        params.width = shortEdge;
        params.height = longEdge;

        // 使用 prevent_operation_page 布局
        overlayView = LayoutInflater.from(this).inflate(R.layout.prevent_operation_page, null);
        TextView textView = overlayView.findViewById(R.id.tv_prevent_operation_tip);
        // An empty tip keeps whatever text the layout defines.
        if (!tips.isEmpty()) {
            textView.setText(tips);
        }

        try {
            windowManager.addView(overlayView, params);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Sends back after adding the overlay, then removes it after 2000 ms on the main looper.
        this.performGlobalAction(GLOBAL_ACTION_BACK);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            removeOverlay();
        }, 2000);
    }

    /**
     * True when any of the five cached flags is set; under state 1 this decides whether a block is
     * active.
     */
    private boolean isAnyTemporaryUnlockEnabled() {
        return CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false) || CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false) 
        || CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false) || CacheToolsUtil.getInstance().getBoolean("turnOnTheAppTimeLimitMark", false)
        || CacheToolsUtil.getInstance().getBoolean("availableUseListEnable", false);
    }
    /**
     * Treats a system UI FrameLayout as fingerprint unlock only when the previous event was system
     * UI showing the fingerprint prompt text, or this app's own package showing one of the two
     * listed texts.
     */
    private boolean isFingerprintUnlocking() {
        if (("com.android.systemui".equals(previousPackageName) && previousEventText.contains("指纹认证")) || ("com.xq.shoujisuo".equals(previousPackageName) && (previousEventText.contains("应用图标") || previousEventText.contains("儿童模式手机锁")))) {
             if ("com.android.systemui".equals(packageName) && "android.widget.FrameLayout".equals(className)) {
                Log.d(TAG, "当前开启指纹解锁");
                return true;
             }
        }
        return false;
    }


    /**
     * The parameters shadow the fields of the same names, but isFingerprintUnlocking and the
     * recheck path read the fields, which hold the same current event when called from
     * onAccessibilityEvent.
     */
    private boolean shouldBlockNotificationBar(String packageName, String className, String text) {
        int preventNotificationBarState = CacheToolsUtil.getInstance().getInt("preventNotificationBarState", 1);
        if (preventNotificationBarState == 2 || (preventNotificationBarState == 1 && isAnyTemporaryUnlockEnabled())) {
            // A shade candidate is rejected while the keyguard reports the device locked, during
            // fingerprint unlock, or when the text matches a volume, app-icon or lock-screen
            // marker, because those system UI windows share the same class names.
            if (isSystemUiPackage(packageName) && isNotificationShade(className)) {
                // 检查设备是否处于锁屏状态，防止误判指纹识别窗口
                if (isDeviceLocked() 
                    || isFingerprintUnlocking() || text.contains("音量") || text.contains("应用图标") || text.contains("锁定屏幕")) {
                    Log.i(TAG, "设备处于锁屏或非下拉通知状态，忽略此事件");
                    return false;
                }
                // 检查系统UI窗口是否全屏，只有全屏时才判定为需要阻止的下拉通知
                if (!isSystemWindowFullscreen()) {
                    // Heads-up notifications and small system popups come from the same package
                    // and classes, so window size is the final test.
                    Log.i(TAG, "系统UI窗口未全屏，判定为悬浮通知/系统临时窗口，忽略此事件");
                    return false;
                }
                Log.i(TAG, "设备未进入锁屏状态，阻止下滑");
                return true;
            }
        }
        return false;
    }
    /**
     * Matches power-off text from any other package, any system UI dialog, or the listed vendor
     * dialog class names; the app's own package is excluded from the text match so its own screens
     * mentioning power-off are not blocked.
     */
    private boolean shouldBlockPowerOff(String packageName, String className, String text) {
        int PreventPowerOffState = CacheToolsUtil.getInstance().getInt("preventPowerOffState", 1);
        if (PreventPowerOffState == 2 || (PreventPowerOffState == 1 && isAnyTemporaryUnlockEnabled())) {
            if ((text.contains("关机") && !"com.xq.shoujisuo".equals(packageName))
                    || (packageName.contains("systemui") && className.equals("android.app.Dialog"))
                    || "com.huawei.PowerOffWindow".equals(className)) {
                return true;
            }else if(
                    //vivo
                    packageName.equals("com.vivo.systemuiplugin")
                            && className.equals("com.vivo.systemuiplugin.systemui.statusbar.globalactions.VivoShutdownActionDialog")
                            //OPPO、一加
                            ||"com.oplus.systemui.shutdown.OplusGlobalActionsDialog$ActionsDialog".equals(className)
                            //honor
                            ||"com.honor.HwGlobalActionView".equals(className)
                    ){
                return true;
            }
        }
        return false;
    }
    private boolean shouldBlockUninstall(String packageName, String className, String text) {
        // Logs every window event's package, class and text, since this check runs for each event
        // not taken by an earlier branch.
        Log.i(TAG, "getUninstallState=" + packageName + "," + className + "," + text);
        int preventUninstallState = CacheToolsUtil.getInstance().getInt("preventUninstallState", 1);
        if (preventUninstallState == 2 || (preventUninstallState == 1 && isAnyTemporaryUnlockEnabled())) {
            // Two gates must both pass: the text must contain one of the four keywords, then the
            // class must match one of the patterns below.
            if (!(text.contains("卸载")
                    || text.contains("应用信息")
                    || text.contains("应用包安装")
                    || text.contains("应用详情"))) {
                return false;
            }
            // For example, class com.android.packageinstaller.UninstallerActivity with text [卸载]
            // passes both gates through the lowercase uninstall match; any launcher package passes
            // the second gate as soon as its text holds the uninstall keyword.
            if (!className.toLowerCase().contains("uninstall")
                && !className.contains("AppManagerMainActivity")
                && !className.contains("ApplicationsDetailsActivity")
                    && !"com.originui.widget.dialog.d".equals(className)
                && !className.contains("ApplicationPermissionActivity")
                && !("com.android.launcher".equals(packageName) &&"androidx.appcompat.app.AlertDialog".equals(className))
                && !(packageName.contains("launcher") && 
                (
                "android.app.AlertDialog".equals(className) ||
                        text.contains("卸载")
                )
                )
                && !className.contains("AppSettingsActivity")
                && !className.contains("InstalledAppDetailsTop")) {

                return false;
            }

            return true;
        } else {
            return false;
        }
    }
    /**
     * Matches by package substring, exact vendor package, or class substring, with no text check,
     * so any window from these assistant packages is blocked.
     */
    private boolean shouldBlockVoiceAssistant(String packageName, String className) {
        int preventVoiceAssistantState = CacheToolsUtil.getInstance().getInt("preventVoiceAssistantState", 1);
        if (preventVoiceAssistantState == 2 || (preventVoiceAssistantState == 1 && isAnyTemporaryUnlockEnabled())) {
            boolean voiceAssistantPackages = packageName.contains("voiceassist") ||
                    "com.vivo.ai.copilot".equals(packageName) ||//vivo
                    "com.vivo.agent".equals(packageName) ||//vivo
                    packageName.contains("speechassist") ||
                    className.contains("vassistant.xiaoyiapp") ||
                    packageName.contains("vassistant") ||
                    "com.hihonor.magicvoice".equals(packageName);//荣耀
            if (voiceAssistantPackages) {
                return true;
            }
        }
        return false;
    }

    // ========== 无障碍服务生命周期方法 ==========

    public static boolean isServiceConnected() {
        // Lets other code check whether the service is bound before relying on backToDesktop.
        return instance != null;
    }


    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        Log.i(TAG, "无障碍服务已连接");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A newer connected instance is left in place if an older one unbinds later.
        if (instance == this) {
            instance = null;
        }
        Log.i(TAG, "无障碍服务已断开");
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // Drops pending recheck runnables and their follow-up back action; runnables posted
        // through the separate main-looper Handlers created elsewhere are not affected.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ========== 设备状态检测方法 ==========

    /**
     * 检测设备是否处于锁屏状态
     */
    private boolean isDeviceLocked() {
        // A missing KeyguardManager counts as unlocked, which leaves the shade blocking active.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) return false;
        return keyguardManager.isDeviceLocked();
    }
    
    /**
     * 检测系统UI窗口是否是全屏的
     */
    private boolean isSystemWindowFullscreen() {
        // Worked example for 1080x2400: a system window must be at least 972 px wide and 720 px
        // tall to count as the pulled-down shade.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth  = Math.min(metrics.heightPixels, metrics.widthPixels);
        int screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);

        final float THRESHOLD = 0.90f; // 宽度至少达到屏幕短边的 90%
        final float NOTIFY_MIN_HEIGHT_PCT = 0.30f; // 高度至少达到屏幕长边的 30%

        Rect b = new Rect();

        // -------- 优先：遍历 getWindows() --------
        List<AccessibilityWindowInfo> windows = getWindows();
        // When a window list is available, only TYPE_SYSTEM windows are measured, and the method
        // returns false if none is large enough, without trying the root-node fallback.
        if (windows != null && !windows.isEmpty()) {
            for (AccessibilityWindowInfo wi : windows) {
                if (wi == null) continue;
                int type = wi.getType();
                // 仅检查 TYPE_SYSTEM
                if (type == AccessibilityWindowInfo.TYPE_SYSTEM) {
                    // getBoundsInScreen fills the shared Rect, which is reused for each window.
                    wi.getBoundsInScreen(b);
                    Log.d(TAG, "系统窗口 bounds = " + b + " screen = " + screenWidth + "x" + screenHeight);
                    // 宽度和高度都达到阈值即认定为系统全屏下拉通知
                    if (b.width() >= (int) (screenWidth * THRESHOLD)
                        && b.height() >= (int) (screenHeight * NOTIFY_MIN_HEIGHT_PCT)) {
                        return true;
                    }
                }
            }
            return false;
        }

        // -------- 兜底：仅在当前包为系统UI时检查活动窗口根节点 --------
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // The fallback runs only when getWindows returns null or an empty list.
        if (root == null) return false;
        try {
            CharSequence rp = root.getPackageName();
            // A null root package becomes the string null, which is not a system UI package, so
            // the result is false.
            if (!isSystemUiPackage(String.valueOf(rp))) {
                return false; // 当前不是系统UI，不作为下拉通知拦截条件
            }
            root.getBoundsInScreen(b);
            Log.d(TAG, "活动窗口根节点 bounds = " + b);
            return (b.width()  >= (int) (screenWidth  * THRESHOLD)) &&
                (b.height() >= (int) (screenHeight * NOTIFY_MIN_HEIGHT_PCT));
        } finally {
            // Runs on every exit from the try block, including the early false return.
            root.recycle();
        }
    }

    /**
     * Any android.widget.FrameLayout counts, so the package check and the later lock, text and
     * size checks in the callers do most of the filtering.
     */
    private boolean isNotificationShade(String className) {
        // 如果className为空或null，返回false
        if (className == null || className.isEmpty()) {
            return false;
        }
        
        // 检查是否是常见的通知栏相关类名
        return "android.widget.FrameLayout".equals(className) ||
               className.contains("NotificationShade") ||
                className.contains("NotificationPanel") ||
                className.contains("StatusBar") ||
                className.contains("Shade") ||
                className.contains("QuickSettings");
    }

    /**
     * 悬浮窗提示：已阻止卸载
     */
    private void showUninstallBlockedTip() {
        showOverlay("当前已阻止应用卸载");
    }

    private void goBack() {
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    private void goHome() {
        performGlobalAction(GLOBAL_ACTION_HOME);
    }

    /**
     * 判断当前包名是否为系统UI包
     */
    private boolean isSystemUiPackage(String pkg) {
        return "com.android.systemui".equals(pkg) ||
               "miui.systemui.plugin".equals(pkg) ||
               "com.vivo.systemuiplugin".equals(pkg);
    }
    /**
     * The finally block clears both fields even if removeView throws, so a later showOverlay is
     * not blocked forever.
     */
    private void removeOverlay() {
        if (overlayView != null && windowManager != null) {
            try {
                windowManager.removeView(overlayView);
                Log.d(TAG, "解除无障碍悬浮窗锁定");
            } catch (Exception e) {
                Log.e(TAG, "解除悬浮窗锁定失败: " + e.getMessage());
            } finally {
                overlayView = null;
                windowManager = null;
            }
        }
    }

    /**
     * Static entry point for other components; returns false when no service is connected or the
     * home action fails or throws.
     */
    public static boolean backToDesktop() {
        KidAccessibilityService serviceInstance = instance;
        if (serviceInstance == null) {
            return false;
        }
        try {
            return serviceInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        } catch (Exception e) {
            Log.e(TAG, "执行返回桌面失败", e);
            return false;
        }
    }

    // ========== 无障碍事件处理核心逻辑 ==========
    
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes are handled; content and scroll events are ignored.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            previousPackageName = packageName;
            previousEventText = eventText;
            packageName = event.getPackageName() == null ? "" : event.getPackageName().toString();
            className = event.getClassName() == null ? "" : event.getClassName().toString();
            // getText().toString() prints the list in brackets, so an empty list becomes an empty
            // string and others keep the brackets, e.g. [卸载, 取消]; contains checks still work on
            // that form.
            eventText = !"[]".equals(event.getText().toString()) ? event.getText().toString() : "";
            Log.i(TAG, "packageName = " + packageName + " className = " + className + " eventText = " + eventText);

            // Advanced mode calls SettingsLockHelper only for settings packages and only while a
            // temporary-unlock flag is on.
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)
                && isAnyTemporaryUnlockEnabled()
                && SettingsLockHelper.isSettingsPackage(packageName)) {
                SettingsLockHelper.lockIfNeeded(getApplicationContext(), packageName);
            }
            // A confirmed shade opening is blocked at once; a looser candidate, which skipped the
            // fingerprint, lock-screen text and full-size checks, gets the delayed recheck
            // instead, so shade events never reach the later checks.
            if (shouldBlockNotificationBar(packageName, className, eventText)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                   goBack();
                }, 200);
                showOverlay("当前已阻止通知栏下拉");
                Log.d(TAG, "用户下拉通知栏");
            } else if (isNotificationPullDown(packageName, className, eventText)) {
                // Schedules nothing if a recheck chain is already waiting.
                scheduleNotificationCheck();

            } else if (shouldBlockUninstall(packageName, className, eventText)) {
                // 先返回再回到桌面
                performGlobalAction(GLOBAL_ACTION_BACK);
                // Back then home at once to leave the uninstall or app-detail screen; the tip
                // follows 30 ms later.
                performGlobalAction(GLOBAL_ACTION_HOME);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                   showUninstallBlockedTip();
                }, 30);

                Log.d(TAG, "用户进入了应用安装/卸载界面");
            } else if (shouldBlockPowerOff(packageName, className, eventText)) {
                // Home after 200 ms, while showOverlay sends an immediate back to close the
                // dialog.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    goHome();
                }, 200);
                showOverlay("当前已阻止关机/重启对话框");
                Log.d(TAG, "用户开启了关机/重启对话框");
            } else if (shouldBlockVoiceAssistant(packageName, className)) {
                // Back first to dismiss the assistant, then the tip, whose own back dismisses it
                // again if the tip is shown.
                performGlobalAction(GLOBAL_ACTION_BACK);
                showOverlay("当前已阻止语音助手开启");
                Log.d(TAG, "用户打开了语音助手");
            } 

        }
    }
    
    /**
     * Same state, package and class test as shouldBlockNotificationBar, but with fewer exclusions,
     * so events that window may reject are still worth a delayed recheck.
     */
    private boolean isNotificationPullDown(String packageName, String className, String text) {
        int preventNotificationBarState = CacheToolsUtil.getInstance().getInt("preventNotificationBarState", 1);
        if (preventNotificationBarState == 2 || (preventNotificationBarState == 1 && isAnyTemporaryUnlockEnabled())) {
            if (!(isSystemUiPackage(packageName) && isNotificationShade(className))) {
                return false;
            }
            // 检查设备是否处于锁屏状态，防止误判指纹识别窗口
            if (isDeviceLocked() || text.contains("音量") || text.contains("应用图标")) {
                // Locked keyguard and volume or app-icon text rule out a pull-down here as well;
                // the fingerprint and lock-screen text checks are left to the recheck.
                return false;
            }

            return true;
        }
        return false;
    }

}

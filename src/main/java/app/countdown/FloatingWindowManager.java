/*
 * Owned by a service, it draws two overlay windows through the system WindowManager: a small
 * draggable countdown badge and a full-screen all-day lock whose unlock button opens a password
 * window. Both show methods first check the draw-over-other-apps permission. When it is missing
 * they open its settings screen and return; otherwise they fetch the WindowManager into the shared
 * windowManager field that every add and remove uses. Showing the lock removes an attached badge,
 * and a correct password clears the "openTheAllDayUnlock" flag and stops the owning service.
 * hideAll removes everything and drops the WindowManager, so the next show fetches it again.
 */
package app.countdown;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.GlobalToast;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.TimeRange;

import lib.floating.window.touch.FloatingTouchListener;

import java.util.concurrent.TimeUnit;

public class FloatingWindowManager {
    /**
     * Stopped from the password success callback; this class never starts it.
     */
    private final Service service;
    private PasswordWindowManager passwordWindowManager;
    
    // 窗口管理
    private WindowManager windowManager;

    /**
     * Built once and reused, so later shows keep the size measured the first time.
     */
    private WindowManager.LayoutParams allDayLayoutParams;
    private View allDayView;
    /**
     * True only while allDayView has been added and not removed since. showAllDayLock uses it to
     * refresh the text instead of adding the view twice.
     */
    private boolean allDayShowing = false;
    private AppCompatTextView lastTimeText;
    private AppCompatButton unlockButton;

    private WindowManager.LayoutParams countdownLayoutParams;
    /**
     * Replaced by a fresh inflation on every showCountdown call.
     */
    private View countdownView;

    // 控件引用
    private TextView countdownTimeText;
    private LinearLayout countdownBackground;
    // 状态变量
    private float transparency = 0.5f;
    // 触摸监听器
    private FloatingTouchListener touchListener;


    public FloatingWindowManager(Service service) {
        this.service = service;
    }

    /**
     * Reads the view's own attach state, so it turns false after showAllDayLock removes the badge,
     * even though the reference is kept.
     */
    public boolean isCountdownAttached() {
        return countdownView != null && countdownView.isAttachedToWindow();
    }

    /**
     * 格式化剩余时间显示
     */
    private String formatDuration(long totalSeconds) {
        // Example: 3725 seconds gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown as
        // "01:02:05"; 125 seconds has no hours and shows "02:05".
        long hours = TimeUnit.SECONDS.toHours(totalSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }

    }


    /**
     * 获取窗口管理器
     */
    private WindowManager getWindowManager(Context context) {
        // Fetched lazily from the application context under this object's lock. A null context
        // leaves it null, which both show methods check for.
        if (windowManager == null) {
            synchronized (this) {
                if (windowManager == null && context != null) {
                    windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                }
            }
        }
        return windowManager;
    }

    /**
     * 检查是否已授予悬浮窗权限
     */
    private boolean canDrawOverlays(Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    private void onUnlockClick(Context context,View v) {
            showPasswordWindow(context);
    }


    /**
     * 请求悬浮窗权限
     */
    private void requestOverlayPermission(Context context) {
        // The package URI opens the permission page for this app. NEW_TASK is needed because the
        // context may be a service rather than an activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 初始化全天锁布局参数
     */
    private void initAllDayLayoutParams() {
        // Reads windowManager, so it must run after getWindowManager has set that field.
        if (allDayLayoutParams == null) {
            allDayLayoutParams = new WindowManager.LayoutParams();

            // 设置窗口类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                allDayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // API 26+
            } else {
                allDayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 旧版本的窗口类型
            }

            // 设置窗口标志
            allDayLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // 获取屏幕实际尺寸，考虑方向问题
            android.view.Display display = windowManager.getDefaultDisplay();
            // Real metrics include the system bars, so the window can cover the whole physical
            // screen.
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // 确保在横屏和竖屏模式下，宽度和高度都是正确的
            int realWidth = Math.min(width, height);
            int realHeight = Math.max(width, height);
            // Using the shorter side as width and the longer as height fixes the lock at portrait
            // size in any orientation. Example: a landscape reading of 2400x1080 still gives 1080
            // wide and 2400 tall.
            allDayLayoutParams.width = realWidth;
            allDayLayoutParams.height = realHeight;


            allDayLayoutParams.gravity = Gravity.TOP | Gravity.START;

            // 设置窗口位置
            allDayLayoutParams.x = 0;
            allDayLayoutParams.y = 0;  // 确保窗口从屏幕顶部开始

            // 设置透明度
            allDayLayoutParams.format = PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * 显示密码输入窗口。
     */
    private void showPasswordWindow(Context context) {
        // 创建密码回调

        passwordWindowManager = new PasswordWindowManager(context, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {

                // The callback reads the passwordWindowManager field, which every unlock click
                // replaces, so it hides the newest password window.
                passwordWindowManager.hidePasswordWindow();
                // The flag is cleared before stopSelf, so the saved setting shows the all-day lock
                // as turned off.
                CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", false);
                GlobalToast.show(context, "已停止全天锁，请在应用中重新开启");
                service.stopSelf();


            }

            @Override
            public void onCancelClicked() {
                // 取消时隐藏密码输入窗口
                passwordWindowManager.hidePasswordWindow();
            }
        });

        // 显示密码输入窗口
        passwordWindowManager.showPasswordWindow(windowManager);
    }
    /**
     * 更新透明度
     */
    private void updateTransparency() {
        // Same early-exit rule as the countdown manager: the field keeps the last applied, clamped
        // value, and showCountdown resets it to 0.5 first, so with the default preference no
        // filter is set.
        if (this.transparency == CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)) {
            return;
        }
        // 限制透明度范围（0.2-0.8）
        float transparency = Math.max(0.2f, Math.min(0.8f, CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)));


        // 计算颜色的透明度 (0-255)
        int alpha = (int) (transparency * 255);
        // 使用ColorFilter来设置背景颜色的透明度
        int backgroundColor = Color.argb(alpha, 0, 0, 0);  // 黑色背景，透明度由alpha控制
        // Example: a preference of 0.9 is clamped to 0.8, giving alpha 204 over black. SRC_IN
        // keeps the background drawable's shape and replaces its colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        // 设置ColorFilter
        countdownBackground.getBackground().setColorFilter(colorFilter);

        // 更新当前值

        this.transparency = transparency;
    }


    /**
     * 更新全天锁文本
     */
    private void updateAllDayText(TimeRange nextRange) {
        if (allDayView == null) return;

        // The text view is looked up again on each call from the current allDayView.
        lastTimeText = allDayView.findViewById(R.id.tv_floating_today_last_time);
        // With no next range, a fixed string resource is shown; otherwise the fixed prefix is
        // joined with the range's own text.
        if (nextRange == null) {
            lastTimeText.setText(R.string.limit_lock_app_tips_st);
        } else {
            lastTimeText.setText("下次可用时间" + nextRange.toString());
        }
    }

    /**
     * 更新下一个可用时间范围
     */
    public void updateNextRange(TimeRange nextRange) {
        // Ignored while the lock is not on screen, so a range passed during that time is not
        // remembered for the next show.
        if (allDayView != null && allDayShowing) {
            updateAllDayText(nextRange);

        }
    }

    /**
     * 隐藏所有悬浮窗
     */
    public void hideAll() {
        // All steps share one try: if a removal throws, the error is logged and the later steps,
        // including clearing windowManager, are skipped.
        if (windowManager != null) {
            try {
                if (allDayView != null && allDayView.isAttachedToWindow()) {
                    windowManager.removeView(allDayView);
                    allDayView = null;
                }
                if (countdownView != null && countdownView.isAttachedToWindow()) {
                    windowManager.removeView(countdownView);
                    countdownView = null;
                }
                if (passwordWindowManager != null) {
                    passwordWindowManager.hidePasswordWindow();
                }
                allDayShowing = false;
                // Dropping the WindowManager makes the next show method fetch it again through
                // getWindowManager.
                windowManager=null;
            } catch (Exception e) {
                Log.e("FloatingWindow", "隐藏悬浮窗失败: " + e.getMessage());
            }
        }
    }

    /**
     * 隐藏可用时间悬浮窗
     */
    public void hideAllDayWindow() {
        if (allDayShowing && windowManager != null && allDayView != null) {
            try {
                // allDayView is kept here, so a later showAllDayLock adds the same inflated view
                // again.
                windowManager.removeView(allDayView);
                // 隐藏密码输入框
                if (passwordWindowManager != null) {
                    passwordWindowManager.hidePasswordWindow();
                }
            } catch (Exception e) {
                Log.e("FloatingWindow", "隐藏可用时间悬浮窗失败: " + e.getMessage());
                // Returning here leaves allDayShowing true after a failed removal.
                return;
            }
            allDayShowing = false;
        }
    }
    /**
     * 更新倒计时显示
     *
     * @param remainingSeconds 剩余秒数
     */
    public void updateTime(long remainingSeconds) {
        // Needs showCountdown to have run first, because countdownTimeText is set only there.
        countdownTimeText.setText(formatDuration(remainingSeconds));
    }

    /**
     * 显示悬浮倒计时
     *
     * @param context 应用上下文
     */
    public void showCountdown(Context context) {
        // 检查权限
        if (!canDrawOverlays(context)) {
            requestOverlayPermission(context);
            return;
        }

        // 获取窗口管理器
        windowManager = getWindowManager(context);
        if (windowManager == null) {
            Log.e("FloatingWindow", "无法获取WindowManager");
            return;
        }

        // 初始化悬浮窗布局
        countdownView = LayoutInflater
                .from(context)
                .inflate(R.layout.count_down_floating, null);
        countdownBackground = countdownView.findViewById(R.id.ll_count_down_bg);
        countdownTimeText = countdownView.findViewById(R.id.tv_time_remaining);

        // Resetting the field before updateTransparency makes the new view pick up any non-default
        // preference, since the freshly inflated background has no filter yet.
        this.transparency = 0.5f;
        updateTransparency();
        // The layout params must exist before the touch listener, which is built with these params
        // and the same windowManager.
        createLayoutParams(context);

        // 设置触摸监听
        touchListener = new FloatingTouchListener(windowManager, countdownLayoutParams, false);
        countdownView.setOnTouchListener(touchListener);

        // 显示窗口
        try {
            // A failed add is only logged; countdownView still points at the unattached view, so
            // isCountdownAttached reports false.
            windowManager.addView(countdownView, countdownLayoutParams);
        } catch (Exception e) {
            Log.e("FloatingWindow", "显示悬浮窗失败: " + e.getMessage());
        }
    }

    private void createLayoutParams(Context context) {
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        countdownLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // Puts the badge at the right edge, centred vertically, as its starting position.
        countdownLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    }

    /**
     * 显示全天锁定窗口
     */
    public void showAllDayLock(Context context, TimeRange nextRange) {
        // A lock already on screen only gets its text refreshed; permission and views are not
        // checked again.
        if (allDayShowing) {
            updateNextRange(nextRange);
            return;
        }

        // 检查权限
        if (!canDrawOverlays(context)) {
            requestOverlayPermission(context);
            return;
        }

        // 获取窗口管理器
        windowManager = getWindowManager(context);
        if (windowManager == null) {
            return;
        }

        // 关闭现在的窗口
        if (countdownView != null && countdownView.isAttachedToWindow()) {
            // The badge is removed but countdownView keeps its reference, so isCountdownAttached
            // turns false.
            windowManager.removeView(countdownView);
        }

        // 初始化布局参数
        initAllDayLayoutParams();

        // 初始化视图
        if (allDayView == null) {
            // Inflated only once; the view kept by hideAllDayWindow is reused here.
            allDayView = LayoutInflater.from(context).inflate(R.layout.floating_all_time_locked, null);
            lastTimeText = allDayView.findViewById(R.id.tv_floating_today_last_time);
            unlockButton = allDayView.findViewById(R.id.btn_floating_all_time_unlock);

        }
        // 更新文本
        updateAllDayText(nextRange);

        // Set on every show, so a click uses the context from the latest call.
        unlockButton.setOnClickListener(v -> onUnlockClick(context,v));

        // 显示窗口
        try {
            windowManager.addView(allDayView, allDayLayoutParams);
            // Set only after the add succeeds, so after a failed add the next call tries again.
            allDayShowing = true;
        } catch (Exception e) {
            Log.d("FloatingWindow", "显示悬浮窗失败: " + e.getMessage());
        }
    }


}

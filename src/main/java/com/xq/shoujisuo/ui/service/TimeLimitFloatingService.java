/*
 * Runs a countdown overlay for one time-limited app, the package cached under "restrictedAppNow",
 * and ends that app's session when its time runs out. onStartCommand loads the per-package
 * remaining-time map from the "recordTimeMap" cache entry and asks checkRestrictionActive whether
 * counting should start; if not, it may hand over to LimitedTimeAppLockService and stops. When
 * counting starts, startFloating builds both overlay windows and a Timer that posts message 1 to
 * tickHandler every second. The handler counts down while that app stays on top, saves progress,
 * and starts the lock service at zero. If another app comes to the front, it swaps in a
 * full-screen exit view whose buttons either resume the app or save the time and go home.
 */
package com.xq.shoujisuo.ui.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.icu.text.SimpleDateFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import lib.floating.window.touch.FloatingTouchListener;
import lib.floating.window.listener.app.AppLaunchListener;
import app.common.permission.PermissionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.AvailableTimeCalculator;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.GetTimeUtils;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.SystemUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 限制时长应用锁定悬浮窗服务
 */
public class TimeLimitFloatingService extends Service implements AppLaunchListener {

    /**
     * Handed to bound clients so they can reach this service instance through getService.
     */
    private final LocalBinder binder = new LocalBinder();

    //悬浮窗的XML制定文件转换view对象
    private View floatingView;
    /**
     * Full-screen overlay shown when another app comes to the front; built once by initExitView
     * and added or removed as the user switches.
     */
    private View exitView;
    /**
     * Created in startCountdown and so still null until a countdown has begun, which is why
     * onDestroy checks timerStarted before cancelling it.
     */
    private Timer countdownTimer;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingLayoutParams;
    private WindowManager.LayoutParams exitLayoutParams;
    private Point screenSize;
    private LinearLayout floatingLayout;
    private AppCompatImageView floatingLogo;
    private AppCompatImageView exitIcon;
    private AppCompatTextView floatingTimeText;
    private AppCompatTextView exitNameText;
    private AppCompatTextView exitTipsText;
    private AppCompatButton backButton;
    private AppCompatButton desktopButton;

    /**
     * Package name read from the "restrictedAppNow" cache entry; an empty string skips the icon,
     * the overlay and the exit view text.
     */
    private String currentPackage;
    /**
     * Maps package name to remaining time as "totalMinutes/seconds", with hours folded into the
     * minutes, e.g. 1 h 5 min 35 s is stored as "65/35". Assigned in onStartCommand only when the
     * cached map is non-empty.
     */
    private Map<String, String> remainingTimes;

    /**
     * Created in onStartCommand only on the same branch that loads remainingTimes.
     */
    private Gson gson;
    private Type listType;
    /**
     * JSON list cached under the package name: index 0 is the display name, index 1 the daily
     * allowance restored at reset, index 2 the allowed days and index 3 the "HH:mm-HH:mm" time
     * slot.
     */
    private List<String> restrictInfo;

    /**
     * The countdown is kept as three fields; decrementCountdown keeps minutes and seconds within 0
     * to 59 and floors everything at zero.
     */
    private long remainingHours = 0;
    private long remainingMinutes = 0;
    private long remainingSeconds = 0;
    /**
     * False while the exit view is shown, so ticks are dropped and the countdown pauses even
     * though the Timer keeps firing.
     */
    private boolean running = true;
    /**
     * Set only when checkRestrictionActive passed, so onDestroy saves the remaining time only
     * after a countdown has started.
     */
    private boolean timerStarted = false;
    /**
     * Stored by checkRestrictionActive and passed to AvailableTimeCalculator to trim the remaining
     * time.
     */
    private String availableTimeSlot = "";
    /**
     * Last alpha factor applied to the overlay background; it starts equal to the 0.5 default, so
     * an unset preference leaves the background untouched.
     */
    private float transparency = 0.5f;

    //用于定时保存各限制应用剩余时长数据
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        // Runs on the main thread for each Timer tick, so the views can be changed here; any
        // message other than 1, or a tick while paused, does nothing.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1 || !isRunning(TimeLimitFloatingService.this)) {
                return;
            }

            // An empty result counts as still inside the restricted app, so the countdown keeps
            // running when the top app cannot be found.
            String runningPackage = SystemUtils.getLauncherTopApp(getApplicationContext());
            Log.i("TimeLeftFloatingService", "当前包名：" + runningPackage);
            if ("".equals(runningPackage) || runningPackage.equals(getCurrentPackage(TimeLimitFloatingService.this))) {
                Log.i("TimeLeftFloatingService", "  倒计时中");
                //更新悬浮窗倒计时
                tickCountdown(TimeLimitFloatingService.this);
                // Hours are shown only when above zero and each part is padded to two digits, e.g.
                // 1 h 5 min 9 s gives "01:05:09" and 0 h 5 min 9 s gives "05:09".
                getFloatingTimeText(TimeLimitFloatingService.this).setText(
                        (getRemainingHours(TimeLimitFloatingService.this) > 0 ?
                                (getRemainingHours(TimeLimitFloatingService.this) < 10 ? "0" : "") + getRemainingHours(TimeLimitFloatingService.this) + ":" : "") +
                                (getRemainingMinutes(TimeLimitFloatingService.this) < 10 ? "0" : "") + getRemainingMinutes(TimeLimitFloatingService.this) + ":" +
                                (getRemainingSeconds(TimeLimitFloatingService.this) < 10 ? "0" : "") + getRemainingSeconds(TimeLimitFloatingService.this)
                );
                // Re-reads the transparency preference on every tick, so a changed setting shows
                // within about a second.
                updateTransparency(TimeLimitFloatingService.this);

                //当限制应用使用时长到时，则踢回桌面
                if (getRemainingSeconds(TimeLimitFloatingService.this) == 0 && getRemainingHours(TimeLimitFloatingService.this) == 0 && getRemainingMinutes(TimeLimitFloatingService.this) == 0) {
                    Log.i("TimeLeftFloatingService", " 时间到");
                    //取消计时器 仅有会启动悬浮窗之后 才会启动计时器
                    getCountdownTimer(TimeLimitFloatingService.this).cancel();
                    //踢会桌面 启动另一个悬浮窗应用
                    Intent intent = new Intent(getApplicationContext(), LimitedTimeAppLockService.class);
                    // Passes restrictInfo index 1 on to the lock service as "time_data".
                    intent.putExtra("time_data", (String) getRestrictInfo(TimeLimitFloatingService.this).get(1));
                    startService(intent);
                    ServiceUtil.stopAppPlayMedia(getApplicationContext());
                    // The overlay is removed before stopSelf; onDestroy then saves the zero
                    // remaining time because timerStarted is set.
                    getWindowManager(TimeLimitFloatingService.this).removeView(getFloatingView(TimeLimitFloatingService.this));
                    //关闭自己
                    stopSelf();
                } else {
                    //每5秒保存一次当前限制应用的时长 防止退出导致全部时长信息丢失
                    if (getRemainingSeconds(TimeLimitFloatingService.this) % 5 == 0) {
                        getRemainingTimes(TimeLimitFloatingService.this).put(getCurrentPackage(TimeLimitFloatingService.this), getRemainingHours(TimeLimitFloatingService.this) * 60 + getRemainingMinutes(TimeLimitFloatingService.this) + "/" + getRemainingSeconds(TimeLimitFloatingService.this));
                        Log.i("TimeLeftFloatingService", "save time " + getRemainingMinutes(TimeLimitFloatingService.this) + "/" + getRemainingSeconds(TimeLimitFloatingService.this));
                        String recordTimeMap = getGson(TimeLimitFloatingService.this).toJson(getRemainingTimes(TimeLimitFloatingService.this));
                        CacheToolsUtil.getInstance().putString("recordTimeMap", recordTimeMap);
                    }
                }
            } else {
                // Pausing first makes later ticks return early, so the exit view swap happens once
                // and not on every tick.
                setRunning(TimeLimitFloatingService.this, false);
                getWindowManager(TimeLimitFloatingService.this).removeView(getFloatingView(TimeLimitFloatingService.this));
                getWindowManager(TimeLimitFloatingService.this).addView(getExitView(TimeLimitFloatingService.this), getExitLayoutParams(TimeLimitFloatingService.this));
                // Fills the exit view with the app name, icon, remaining time and time slot at the
                // moment of leaving.
                refreshExitView(TimeLimitFloatingService.this);
            }
        }
    };


    /**
     * Needs windowManager and floatingLayoutParams already set, because the touch listener gets
     * both to drag the window; startFloating keeps that order.
     */
    private void initFloatingView(LayoutInflater layoutInflater) {
        floatingView = layoutInflater.inflate(R.layout.time_left_floating_item, null);
        floatingLayout = floatingView.findViewById(R.id.ll_time_left_bg);
        floatingLogo = floatingView.findViewById(R.id.iv_time_left_logo);
        floatingTimeText = floatingView.findViewById(R.id.tv_time_left_time);
        floatingView.setOnTouchListener(new FloatingTouchListener(windowManager, floatingLayoutParams));
        applyTransparency();
    }

    /**
     * Brings the restricted app back to the front, puts the countdown overlay back in place of the
     * exit view, and lets ticks count again.
     */
    private void onBackClicked(View v) {
        launchApp(currentPackage);
        windowManager.removeView(exitView);
        windowManager.addView(floatingView, floatingLayoutParams);
        running = true;
    }

    /**
     * Saves the paused time before going home so the next start resumes from it; onDestroy saves
     * the same values again after stopSelf.
     */
    private void onDesktopClicked(View v) {
        //返回桌面
        remainingTimes.put(currentPackage, remainingHours * 60 + remainingMinutes + "/" + remainingSeconds);
        String recordTimeMap = gson.toJson(remainingTimes);
        CacheToolsUtil.getInstance().putString("recordTimeMap", recordTimeMap);
        windowManager.removeView(exitView);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Restores each package in remainingTimes to the index 1 allowance from its own cached config,
     * then stores the map and the next reset time.
     */
    private void resetDailyTime() {
        //更新所有限制应用今日限制时长
        for (String key : remainingTimes.keySet()) {
            String infoJson = CacheToolsUtil.getInstance().getString(key);
            List<String> info = gson.fromJson(infoJson, listType);
            remainingTimes.put(key, info.get(1));
        }
        Log.i("TimeLeftFloatingService", " 各限制应用剩余时间Map " + remainingTimes.toString());
        CacheToolsUtil.getInstance().putString("recordTimeMap", gson.toJson(remainingTimes));
        //更新第二天日期
        long todayStartTimeStamp = System.currentTimeMillis() - (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) % 86400000L + 86400000L;
        CacheToolsUtil.getInstance().putLong("useTimeNow", todayStartTimeStamp);
        Log.i("TimeLeftFloatingService", " 重置" +
                " 第二天时间戳:" + todayStartTimeStamp +
                " 当前时间时间戳:" + System.currentTimeMillis() +
                " 当前应用剩余时间" + remainingTimes.get(currentPackage));
    }

    /**
     * Sets up the exit view as a portrait, non-focusable overlay that may extend past the screen
     * edges.
     */
    private void initExitLayoutParams() {
        if (exitLayoutParams == null) {
            exitLayoutParams = new WindowManager.LayoutParams();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            exitLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            exitLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        //不可聚焦 允许超出屏幕边界
        exitLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        exitLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        //该悬浮窗所在坐标位置 全屏
        exitLayoutParams.x = 0;
        exitLayoutParams.y = 0;
        //屏幕获取真实尺寸
        screenSize = new Point();
        // getRealSize includes the system bar areas, so the window covers the whole physical
        // screen.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        //取长宽中较小的值作为窗口宽度
        exitLayoutParams.width = Math.min(screenSize.x, screenSize.y);
        //取长宽中较大的值放大4%作为窗口高度
        exitLayoutParams.height = Math.max((int) (screenSize.x * 1.04), (int) (screenSize.y * 1.04));
    }

    /**
     * Small countdown window: FLAG_NOT_TOUCH_MODAL passes touches outside it to the app below, and
     * FLAG_NOT_FOCUSABLE leaves keyboard focus with that app.
     */
    private void initFloatingLayoutParams() {

        if (floatingLayoutParams == null) {
            floatingLayoutParams = new WindowManager.LayoutParams();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatingLayoutParams.format = PixelFormat.RGBA_8888;

        floatingLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // With CENTER_VERTICAL gravity, y is an offset from the vertical center, so -300 places
        // the window 300 px above center on the right edge.
        floatingLayoutParams.y = -300;

        floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The order matters: the window manager is needed by the touch listener and the screen-size
     * lookup, and both views must exist before showFloatingWindow adds one and starts the
     * countdown.
     */
    private void startFloating() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(TimeLimitFloatingService.this);
        initFloatingLayoutParams();
        initFloatingView(inflater);
        initExitLayoutParams();
        initExitView(inflater);
        showFloatingWindow();
    }

    /**
     * Each call makes a new Timer and resets the pause flag; the first tick fires at once and so
     * takes the first second off straight away.
     */
    private void startCountdown(long hours, long minutes, long seconds) {

        countdownTimer = new Timer();
        remainingHours = hours;
        remainingMinutes = minutes;
        remainingSeconds = seconds;
        running = true;

        scheduleTick();
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts message 1 to tickHandler,
     * which does the view work on the main thread.
     */
    private void scheduleTick() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                getTickHandler(TimeLimitFloatingService.this).sendMessage(message);
            }
        };

        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * Tints the overlay background black with an alpha taken from the
     * "countdownTransparencyFloating" preference.
     */
    private void applyTransparency() {

        float newTransparency = CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f);

        if (transparency == newTransparency) {
            return;
        }

        // Clamps to 0.2 to 0.8, e.g. 0.9 becomes 0.8 and alpha (int)(255*0.8) = 204. A setting
        // outside that range never equals the stored clamped value, so it is applied again on each
        // call.
        float clampedTransparency = Math.max(0.2f, Math.min(0.8f, newTransparency));

        int alpha = (int) (255 * clampedTransparency);

        int argb = Color.argb(alpha, 0, 0, 0);

        // SRC_IN keeps the background's shape and replaces its colour with the semi-transparent
        // black.
        ColorFilter colorFilter = new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_IN);

        floatingLayout.getBackground().setColorFilter(colorFilter);

        transparency = clampedTransparency;
    }

    // ----- 以下为数据暴露的get/set方法  供用于静态方法调用 时调用限制应用锁定悬浮窗服务中的字段
    public static boolean isRunning(TimeLimitFloatingService service) {
        return service.running;
    }

    /**
     * Returns the value just assigned, so the caller can use it in one expression.
     */
    public static boolean setRunning(TimeLimitFloatingService service, boolean running) {
        return service.running = running;
    }

    public static String getCurrentPackage(TimeLimitFloatingService service) {
        return service.currentPackage;
    }

    public static View getFloatingView(TimeLimitFloatingService service) {
        return service.floatingView;
    }

    public static WindowManager getWindowManager(TimeLimitFloatingService service) {
        return service.windowManager;
    }

    /**
     * Returns the same map object, so the handler's put changes the service's own remainingTimes.
     */
    public static Map getRemainingTimes(TimeLimitFloatingService service) {
        return service.remainingTimes;
    }

    public static Gson getGson(TimeLimitFloatingService service) {
        return service.gson;
    }

    public static View getExitView(TimeLimitFloatingService service) {
        return service.exitView;
    }

    public static WindowManager.LayoutParams getExitLayoutParams(TimeLimitFloatingService service) {
        return service.exitLayoutParams;
    }

    /**
     * The static wrappers here take the instance explicitly and delegate, so the anonymous handler
     * can reach private members through them.
     */
    public static void refreshExitView(TimeLimitFloatingService service) {
        service.updateExitViewContent();
    }

    public static Handler getTickHandler(TimeLimitFloatingService service) {
        return service.tickHandler;
    }

    public static void tickCountdown(TimeLimitFloatingService service) {
        service.decrementCountdown();
    }

    public static long getRemainingHours(TimeLimitFloatingService service) {
        return service.remainingHours;
    }

    public static long getRemainingMinutes(TimeLimitFloatingService service) {
        return service.remainingMinutes;
    }

    public static long getRemainingSeconds(TimeLimitFloatingService service) {
        return service.remainingSeconds;
    }

    public static AppCompatTextView getFloatingTimeText(TimeLimitFloatingService service) {
        return service.floatingTimeText;
    }

    public static void updateTransparency(TimeLimitFloatingService service) {
        service.applyTransparency();
    }

    public static Timer getCountdownTimer(TimeLimitFloatingService service) {
        return service.countdownTimer;
    }

    public static List getRestrictInfo(TimeLimitFloatingService service) {
        return service.restrictInfo;
    }

    //通过 当前时间 判断限制生效时间
    private boolean isWithinTimeSlot(String slotInfo) {
        //判断时间是否在范围内
        String[] timeArr = slotInfo.split("-");
        // Strips colons and compares numbers, e.g. "08:30-21:00" gives 830 and 2100, and 12:05
        // gives 1205, which is inside. Both ends are excluded; parts after the second are ignored,
        // and a slot with one part leaves endTime at 0.
        long startTime = 0;
        long endTime = 0;
        for (int i = 0; i < timeArr.length; i++) {
            if (i == 0) {
                startTime = Integer.parseInt(timeArr[i].replace(":", ""));
            } else if (i == 1) {
                endTime = Integer.parseInt(timeArr[i].replace(":", ""));
            }
        }
        String now = "HH:mm";
        // ICU SimpleDateFormat with the default locale and time zone, so "now" is local wall-clock
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat(now);
        String format = sdf.format(new Date());
        format = format.replace(":", "");
        return Integer.parseInt(format) > startTime && Integer.parseInt(format) < endTime;
    }

    //更新悬浮窗倒计时
    private void decrementCountdown() {
        // Borrows like a clock, e.g. 1:00:00 becomes 0:59:59; decrementing 0:00:00 would go
        // negative in every field, so all three are clamped back to zero.
        remainingSeconds--;
        if (remainingSeconds < 0) {
            remainingMinutes--;
            remainingSeconds = 59;
            if (remainingMinutes < 0) {
                remainingMinutes = 59;
                remainingHours--;
                if (remainingHours < 0) {
                    remainingHours = 0;
                    remainingMinutes = 0;
                    remainingSeconds = 0;
                }
            }
        }
    }

    //更新退出悬浮窗显示内容
    private void updateExitViewContent() {
        // Reads the package config again for index 0 (name) and index 3 (time slot); the remaining
        // time shown is the paused countdown.
        if (!"".equals(currentPackage)) {
            String infoJson = CacheToolsUtil.getInstance().getString(currentPackage, "");
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            List<String> info = gson.fromJson(infoJson, listType);
            exitNameText.setText(info.get(0));
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                exitIcon.setImageDrawable(packageManager.getApplicationIcon(currentPackage));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //info.get(3) 可用时间段字符串
            exitTipsText.setText("当日剩余可用时长：" + (remainingHours > 0 ?
                    (remainingHours < 10 ? "0" : "") + remainingHours + ":" : "") +
                    (remainingMinutes < 10 ? "0" : "") + remainingMinutes + ":" +
                    (remainingSeconds < 10 ? "0" : "") + remainingSeconds + "\n可用时间段：" + info.get(3));
        }
    }

    /**
     * Adds the overlay before starting the countdown, so the first tick already has a visible text
     * view to update.
     */
    private void showFloatingWindow() {
        if (!"".equals(currentPackage)) {
            //加载应用图标
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                floatingLogo.setImageDrawable(packageManager.getApplicationIcon(currentPackage));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.i("TimeLeftFloatingService", " packageName" + remainingTimes.get(currentPackage) + " " + currentPackage + " " + remainingTimes.toString());
            windowManager.addView(floatingView, floatingLayoutParams);
            //解析剩余时长 并结合可用时间段计算实际可用时间后开始倒计时
            String[] hms = remainingTimes.get(currentPackage).split("/");
            if (hms.length != 0 && !availableTimeSlot.isEmpty()) {
                // checkRestrictionActive stores a non-empty slot before it returns true, so this
                // path always goes through AvailableTimeCalculator.
                hms = AvailableTimeCalculator.getAvailableTime(hms, availableTimeSlot);
            }
            // Uses three parts: hours from the first, and minutes and seconds reduced modulo 60.
            startCountdown(Integer.parseInt(hms[0]), Integer.parseInt(hms[1]) % 60, Integer.parseInt(hms[2]) % 60);
        }
    }

    /**
     * Returns true only when the package still has time left (not "0" or "0/0"), today is an
     * allowed day ("每天" or a "、"-separated list checked by GetTimeUtils), and the current time is
     * within the slot; the daily reset runs first.
     */
    private boolean checkRestrictionActive() {
        //判断是否在限制时长内,如果消耗时长的应用配置文件存在  切在不可使用时间段内 则关闭该服务
        currentPackage = CacheToolsUtil.getInstance().getString("restrictedAppNow");
        listType = new TypeToken<List<String>>() {
        }.getType();
        //判断当前限制应用配置文件是否存在
        if (!"".equals(currentPackage)) {
            String infoJson = CacheToolsUtil.getInstance().getString(currentPackage);
            restrictInfo = gson.fromJson(infoJson, listType);
        }
        //判断是否已到第二天 到了则重置各应用使用时长
        long todayStartTimeStamp = CacheToolsUtil.getInstance().getLong("useTimeNow");
        // Reaching the stored next-midnight timestamp means a new day, so every app gets its full
        // allowance back before the time check below.
        if (System.currentTimeMillis() >= todayStartTimeStamp) {
            resetDailyTime();
        } else {
            Log.i("TimeLeftFloatingService", " 第二天时间戳:" + todayStartTimeStamp +
                    " 当前时间时间戳:" + System.currentTimeMillis() +
                    " 当前应用剩余时间" + remainingTimes.get(currentPackage));
        }
        if ("0".equals(remainingTimes.get(currentPackage)) || "0/0".equals(remainingTimes.get(currentPackage))) {
            return false;
        } else {
            if ("每天".equals(restrictInfo.get(2)) || GetTimeUtils.checkLimitPeriod(restrictInfo.get(2).split("、"))) {
                if (isWithinTimeSlot(restrictInfo.get(3))) {
                    availableTimeSlot = restrictInfo.get(3);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Inflated once per start; both buttons stay wired to this service instance for its lifetime.
     */
    private void initExitView(LayoutInflater layoutInflater) {
        exitView = layoutInflater.inflate(R.layout.limited_time_app_exit, null);
        exitIcon = exitView.findViewById(R.id.iv_limit_time_exit_icon);
        exitNameText = exitView.findViewById(R.id.tv_limit_time_exit_name);
        exitTipsText = exitView.findViewById(R.id.tv_limit_time_exit_tips);
        backButton = exitView.findViewById(R.id.btn_limit_time_exit_back);
        desktopButton = exitView.findViewById(R.id.btn_limit_exit_back_desktop);

        backButton.setOnClickListener(this::onBackClicked);
        desktopButton.setOnClickListener(this::onDesktopClicked);
    }

    @Override
    public void launchApp(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // The application context is used from a service, so the launch intent returned by
                // the package manager is started as is.
                getApplicationContext().startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "应用无法启动", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }

    // -------------------  以下为 Service重写方法

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置全局样式 用于显示控件
        setTheme(R.style.Theme_AppCompat);

        Log.i("TimeLeftFloatingService", "限制时间应用锁定悬浮窗服务 启动");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued tick messages so no pending tick touches views or state after destruction.
        tickHandler.removeCallbacksAndMessages(null);
        if (timerStarted) {
            countdownTimer.cancel();
            running = false;
            // Saves the countdown in the same "totalMinutes/seconds" form as the handler, so the
            // next start resumes from here.
            remainingTimes.put(currentPackage, remainingHours * 60 + remainingMinutes + "/" + remainingSeconds);
            Log.i("TimeLeftFloatingService", "save time " + remainingMinutes + "/" + remainingSeconds);
            String recordTimeMap = gson.toJson(remainingTimes);
            CacheToolsUtil.getInstance().putString("recordTimeMap", recordTimeMap);
        }
        Log.i("TimeLeftFloatingService", "限制时间应用锁定悬浮窗服务 关闭");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //从缓存中获取 记录时间
        String recordTimeMap = CacheToolsUtil.getInstance().getString("recordTimeMap", "");
        if (!"".equals(recordTimeMap)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            gson = new Gson();
            remainingTimes = gson.fromJson(recordTimeMap, type);
        }
        //判断是否在限制时长内,如果消耗时长的应用配置文件存在  切在不可使用时间段内 则关闭该服务
        if (checkRestrictionActive()) {
            timerStarted = true;
            startFloating();
        } else {
            //如果没有权限 则不打开服务
            if (!PermissionManager.isGranted(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // Without overlay permission the service returns without starting the lock service
                // and without calling stopSelf.
                return super.onStartCommand(intent, flags, startId);
            }
            //检查锁屏悬浮窗服务是否在运行 如果运行 则不打开服务
            if (ServiceUtil.isServiceRunning(LimitedTimeAppLockService.class.getName(), getApplicationContext())) {
                return super.onStartCommand(intent, flags, startId);
            }
            //打开 开始锁屏悬浮窗服务 启动悬浮窗
            startService(new Intent(getApplicationContext(), LimitedTimeAppLockService.class));
            //关闭自己
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binder that returns the enclosing service, for clients in the same process.
     */
    public class LocalBinder extends Binder {

        public TimeLimitFloatingService getService() {
            return TimeLimitFloatingService.this;
        }
    }
}

/*
 * Shows a floating overlay with the icon of the currently restricted app and a countdown of the
 * usage time it has left, and hands over to LimitedTimeAppLockService when that time runs out or
 * no limit window applies. Each start command removes any earlier overlay and timer, then builds
 * the window params and view and reads the cached JSON map of remaining times. If the current
 * app's day and time range are active, a Timer posts a message every second to the main-thread
 * Handler, which decrements the count and redraws it. On destroy the remaining time is written
 * back into the cached map, and the flag field records whether an overlay and timer exist to tear
 * down.
 */
package com.xq.shoujisuo.ui.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.permission.PermissionManager;
import app.countdown.AudioFocusHelper;
import lib.floating.window.touch.FloatingTouchListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.AvailableTimeCalculator;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.GetTimeUtils;
import com.xq.shoujisuo.utils.ServiceUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimeLeftFloatingService extends Service {

    /**
     * Remaining countdown, kept normalized by handleSubTime so minutes and seconds stay within 0
     * to 59 and nothing goes below zero.
     */
    private long hours = 0;
    private long miniutes = 0;
    private long seconds = 0;
    /**
     * Gates tick handling; onDestroy clears it so a late tick does nothing.
     */
    private boolean isCounting =true;
    /**
     * True only while the overlay view is attached and the timer runs; onStartCommand and
     * onDestroy check it before removing the view.
     */
    private boolean flag = false;
    private AppCompatTextView tetLeftTime;
    private AppCompatImageView ivLogo;
    private Timer timer;

    /**
     * Maps a package name to its remaining time string, as read from and saved back to the cached
     * "recordTimeMap" JSON.
     */
    private Map<String, String> recordTime;
    /**
     * Cached list for the current package: index 1 is its daily allowance, used on reset, index 2
     * its days setting, and index 3 its "HH:mm-HH:mm" range.
     */
    private List<String> restrictAppMsg;

    private String currentPackage;
    private String currentTimeRange = "";

    private Gson gson;

    private Type type;


    private View mView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;


    /**
     * Created on the main thread, where the service's fields are initialized, so the handler runs
     * there and may touch the overlay views while the Timer thread only posts messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (isCounting) {
                    Log.i("TimeLeftFloatingService","  倒计时中");
                    // Each tick decrements first, so with the timer's zero delay a start of 5:00
                    // shows 04:59 immediately.
                    handleSubTime();
                    // Hours appear only when above zero: 0h 5m 7s renders as 05:07, and 1h 5m 7s
                    // as 01:05:07.
                    tetLeftTime.setText((hours > 0 ? (hours<10?"0":"")+hours+":" : "")+(miniutes<10?"0":"")+miniutes+":"+(seconds < 10?"0":"")+seconds);
                    if(seconds == 0 && hours == 0 && miniutes == 0){
                        Log.i("TimeLeftFloatingService"," 时间到");
                        // Stopping the service runs onDestroy, which saves "0/0" for this package;
                        // checkCanLimit treats that as no time left, so the overlay is not shown
                        // again until the next daily reset.
                        timer.cancel();
                        stopService(new Intent(getApplicationContext(), TimeLeftFloatingService.class));
                        startService(new Intent(getApplicationContext(), LimitedTimeAppLockService.class));
                        AudioFocusHelper.getInstance(getApplicationContext()).tryRequestFocus();
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                    }

                }
            }
        }
    };



    /**
     * Borrows like a clock: 1:00:00 becomes 0:59:59, and going below 0:00:00 clamps all three back
     * to zero instead of wrapping.
     */
    private void handleSubTime(){
        -- seconds;
        if (seconds < 0) {
            -- miniutes;
            seconds = 59;
            if (miniutes < 0) {
                --hours;
                miniutes = 59;
                if(hours < 0){
                    hours = 0;
                    miniutes = 0;
                    seconds = 0;
                }
            }
        }
    }

    /**
     * Runs only after checkCanLimit returned true, so gson, recordTime and currentTimeRange are
     * already set; an empty package name skips everything. A failed icon lookup is only logged,
     * leaving the view without an icon.
     */
    private void showOverlay() {

        if(!"".equals(currentPackage)){
            PackageManager packageManager = getApplicationContext().getPackageManager();
            try {
                Drawable icon = packageManager.getApplicationIcon(currentPackage);
                ivLogo.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.i("TimeLeftFloatingService", " packageName"+recordTime.get(currentPackage)+" "+currentPackage+" "+recordTime.toString());

            windowManager.addView(mView, layoutParams);
            String availableTime = recordTime.get(currentPackage);
            // The stored string is split on "/" and, with a time range set, handed to
            // AvailableTimeCalculator, whose result replaces it; the first three parts are then
            // read as hours, minutes and seconds.
            String[] split = availableTime.split("/");
            if(!(split.length == 0) && !currentTimeRange.isEmpty()){
                split = AvailableTimeCalculator.getAvailableTime(split, currentTimeRange);
            }
            int iHours = Integer.parseInt(split[0]);
            // Minutes and seconds are reduced modulo 60, so parts "0", "75", "130" start the count
            // at 0h 15m 10s.
            int iMinutes = Integer.parseInt(split[1])% 60;
            int iSeconds = Integer.parseInt(split[2])% 60;
            startCountdown(iHours,iMinutes,iSeconds);

        }

    }

    /**
     * Without a cached map it shows a toast and leaves flag false, so there is no overlay to
     * remove. Gson must be created here before checkCanLimit, which uses it. When no limit window
     * applies and overlay permission is granted, the lock service is started unless it is already
     * running.
     */
    private void getRecordTimeMsg(){
        String string = CacheToolsUtil.getInstance().getString("recordTimeMap", "");
        if("".equals(string)){
            ToastUtils.show("Data is null");
            flag = false;
            return;
        }

        Type mapType = new TypeToken<Map<String, String>>() {}.getType();
        gson = new Gson();
        recordTime = gson.fromJson(string, mapType);
        if(checkCanLimit()){
            flag = true;
            showOverlay();
        }else if(PermissionManager.isGranted(getApplicationContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)){
            if(!ServiceUtil.isServiceRunning(LimitedTimeAppLockService.class.getName(), getApplicationContext())){
                Intent intent = new Intent(getApplicationContext(), LimitedTimeAppLockService.class);
                startService(intent);
            }
        }
    }

    /**
     * Loads the current package and its restriction list and resets the allowances if the stored
     * next-midnight time has passed. It returns true only when time remains, today is a limited
     * day and the clock is inside the range, which it saves in currentTimeRange.
     */
    private boolean checkCanLimit(){
        currentPackage = CacheToolsUtil.getInstance().getString("restrictedAppNow");
        // Also used by resetTimeWhenNextDay, so it must be set before that call.
        type = new TypeToken<List<String>>() {}.getType();
        //读取当前受限应用的限制信息
        if(!"".equals(currentPackage)){
            String restrictJson = CacheToolsUtil.getInstance().getString(currentPackage);
            restrictAppMsg = gson.fromJson(restrictJson, type);
        }

        long useTime = CacheToolsUtil.getInstance().getLong("useTimeNow");
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis >= useTime){
            resetTimeWhenNextDay();
        }else{
            Log.i("TimeLeftFloatingService", " 第二天时间戳:" + useTime
                    + " 当前时间时间戳:" + currentTimeMillis
                    + " 当前应用剩余时间" + recordTime.get(currentPackage));
        }
        // "0" or "0/0" marks an exhausted allowance.
        if("0".equals(recordTime.get(currentPackage)) || "0/0".equals(recordTime.get(currentPackage))){
            return false;
        }

        // The value 每天 means every day and skips the day check; other values are split on "、" and
        // passed to GetTimeUtils.checkLimitPeriod.
        if(!"每天".equals(restrictAppMsg.get(2))){
            String[] split1 = restrictAppMsg.get(2).split("、");
            boolean timeNow = GetTimeUtils.checkLimitPeriod(split1);
            if(!timeNow){
                return false;
            }
        }
        if(isTimeRange(restrictAppMsg.get(3))){
            currentTimeRange = restrictAppMsg.get(3);
            return true;
        }
        return false;

    }



    /**
     * Must run after initLayoutParams, because the touch listener is given windowManager and
     * layoutParams.
     */
    private void createLayoutParam(LayoutInflater inflater){
        mView = inflater.inflate(R.layout.time_left_floating_item,null);
        ivLogo = mView.findViewById(R.id.iv_time_left_logo);
        tetLeftTime = mView.findViewById(R.id.tv_time_left_time);

        mView.setOnTouchListener(new FloatingTouchListener(windowManager, layoutParams));

    }

    /**
     * Compares times as HHmm integers with strict bounds: for "08:00-22:00", start is 800 and end
     * is 2200, so 14:30 (1430) is inside while exactly 08:00 or 22:00 is not. Only the first two
     * dash-separated parts are read.
     */
    private boolean isTimeRange(String timeRange){
        String[] limitArr = timeRange.split("-");
        long start = 0L,end = 0L;
        for (int i=0;i<limitArr.length;++i){
            if(i==0){
                start = Integer.parseInt(limitArr[i].replace(":", ""));
            }else if(i == 1){
                end = Integer.parseInt(limitArr[i].replace(":", ""));
            }
        }
        long now= 0L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        now= Integer.parseInt(simpleDateFormat.format(date).replace(":", ""));

        return now > start && now < end;
    }

    /**
     * Restores every package's remaining time from index 1 of its cached list and saves the map.
     * It then stores the next local midnight as "useTimeNow", so checkCanLimit resets again only
     * after that time.
     */
    private void resetTimeWhenNextDay() {
        for (String p:recordTime.keySet()
        ) {
            String s = CacheToolsUtil.getInstance().getString(p);
            List<String> strings = gson.fromJson(s, type);
            recordTime.put(p,strings.get(1));
        }
        Log.i("TimeLeftFloatingService", " 各限制应用剩余时间Map "+recordTime.toString());
        CacheToolsUtil.getInstance().putString("recordTimeMap", gson.toJson(recordTime));

        long currentTimeMillis = System.currentTimeMillis();
        // offsetMillis is the local time of day: at UTC+8 and 02:00 UTC, l % day is 10 hours, so
        // nextday = now - 10h + 24h, the coming local midnight. Uses the raw offset, so daylight
        // saving is not included.
        long l = currentTimeMillis + TimeZone.getDefault().getRawOffset();
        long millisInRealDay = 24 * 60 * 60 * 1000;
        long offsetMillis = l % millisInRealDay;

        long nextday = currentTimeMillis - offsetMillis + millisInRealDay;
        CacheToolsUtil.getInstance().putLong("useTimeNow",nextday);
        Log.i("TimeLeftFloatingService", " 重置 第二天时间戳:" + nextday
                + " 当前时间时间戳:" + currentTimeMillis
                + " 当前应用剩余时间" + recordTime.get(currentPackage));
    }
    //初始化悬浮窗的LayoutParams参数
    private void initLayoutParams() {
        // The params object is reused across start commands, and only its fields are overwritten.
        if(layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touch modal, so keys and touches outside the overlay still reach
        // the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // With right and vertical-center gravity, a y of -300 lifts the overlay 300 pixels above
        // the center of the right edge.
        layoutParams.y = -300;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
    /**
     * Order matters: window manager, then params, then the view that uses both, then the cache
     * read that may add the view.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initService() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater from = LayoutInflater.from(this);
        initLayoutParams();
        //初始化view
        createLayoutParam(from);
        getRecordTimeMsg();
    }

    /**
     * Replaces the timer with a new one; any earlier one has already been cancelled by
     * onStartCommand when flag was set.
     */
    private void startCountdown(long hours,long miniutes,long seconds){
        timer = new Timer();
        this.hours = hours;
        this.miniutes = miniutes;
        this.seconds = seconds;
        isCounting = true;
        startTimer();
    }
    private void startTimer(){
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts message 1 and leaves view
                // updates to the handler.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        //触发 handler 的时机  每一秒触发一次
        timer.schedule(timerTask,0,1000);
    }

    public TimeLeftFloatingService() {
    }

    /**
     * Returns a LocalBinder through which a bound client can get this service instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public TimeLeftFloatingService getService() {
            return TimeLeftFloatingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.Theme_AppCompat);
        Log.i("TimeLeftFloatingService","限制时间应用锁定悬浮窗服务 启动");
    }

    /**
     * removeCallbacksAndMessages drops any queued ticks. When an overlay exists, the remaining
     * time is saved as total minutes and seconds, so 1h 5m 7s becomes "65/7".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        if(flag){
            windowManager.removeView(mView);
            timer.cancel();
            isCounting = false;
            recordTime.put(currentPackage, hours * 60 + miniutes +"/"+ seconds);
            Log.i("TimeLeftFloatingService","save time " + miniutes + "/" + seconds);
            String recordJson = gson.toJson(recordTime);
            CacheToolsUtil.getInstance().putString("recordTimeMap", recordJson);

        }
        Log.i("TimeLeftFloatingService","限制时间应用锁定悬浮窗服务 关闭");

    }

    /**
     * A repeated start removes the previous overlay, timer and queued ticks before initService
     * builds a new view; otherwise the old view would stay attached and two timers would tick.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (flag) {
            windowManager.removeView(mView);
            timer.cancel();
            handler.removeMessages(1);
            flag = false;
        }
        initService();
        return super.onStartCommand(intent, flags, startId);
    }
}

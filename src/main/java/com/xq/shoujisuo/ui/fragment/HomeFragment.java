/*
 * Drives the home screen of the lock app: a temporary countdown lock set on hour/minute/second
 * pickers, an all-day lock built from per-weekday time ranges, and a preview grid of prohibited
 * apps. State is shared through CacheToolsUtil keys such as openTheTemporarilyUnlock and
 * openTheAllDayUnlock, mirrored in static flags that the listener classes in this package also
 * read. initView builds the pickers and lists. onResume re-reads the cache, then starts or stops
 * the lock services. onClick passes each action through permission, password and VIP-count gates
 * before a service starts. Countdown progress returns as EventBus CountdownTime events that update
 * the digits.
 */
package com.xq.shoujisuo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.ApplicationExitInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;
import app.data.bean.UserSession;
import app.ui.dialog.ChooseTimeDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.TutorialTipsDialog;
import app.ui.dialog.VipDialogs;
import com.hjq.base.action.AnimAction;

import com.fm.openinstall.OpenInstall;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.qq.e.adsa.GDTUtils;
import com.qq.e.adsa.UmengUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.app.TitleBarFragment;
import app.bean.AppBean;
import app.bean.AppCacheBean;
import app.bean.CountdownTime;
import com.xq.shoujisuo.floating.FloatingLockManager;
import com.xq.shoujisuo.manager.PickerLayoutManager;
import com.xq.shoujisuo.process.ProcessUtil;
import com.xq.shoujisuo.ui.activity.AdvancedModeActivity;
import com.xq.shoujisuo.ui.activity.AppUsageLimitActivity;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.GuideVideoActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.LoginActivity;
import com.xq.shoujisuo.ui.activity.PermissionSettingsActivity;
import com.xq.shoujisuo.ui.activity.ProblemSettingActivity;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.ui.adapter.PickerAdapter;
import com.xq.shoujisuo.ui.adapter.TimePeriodAdapter;
import com.xq.shoujisuo.ui.adapter.WeekAdapter;
import com.xq.shoujisuo.ui.service.AllDayLockingService;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.ui.service.MonitorPhoneService;
import com.xq.shoujisuo.ui.service.TemporaryLockingService;
import com.xq.shoujisuo.ui.service.TemporaryRunningService;
import com.xq.shoujisuo.utils.AccessibilityUtil;
import com.xq.shoujisuo.utils.AppTimeRangeManager;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.MobileInfoUtils;
import com.xq.shoujisuo.utils.ServiceUtil;
import com.xq.shoujisuo.utils.TimeRange;
import com.xq.shoujisuo.widget.NonScrollableRecyclerView;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Fragment
 */
public final class HomeFragment extends TitleBarFragment<HomeActivity> implements BaseAdapter.OnItemClickListener,
        WeekAdapter.OnDaySelectedListener, TimePeriodAdapter.OnTimeRangeListener {
    /**
     * 倒计时剩余时长
     **/
    private long countdownHours = 0, countdownMinutes = 0, countdownSeconds = 0;
    /**
     * 上下文
     **/
    public static Context appContext = null;
    /**
     * Re-read from whetherToEnableAnswerUnlock on every resume, and forced to false by
     * updateVipState when no login token is stored.
     */
    public static boolean answerUnlockEnabled = false;
    /**
     * Mirror of the openTheTemporarilyUnlock cache flag. It is set on start, stop and resume and
     * by CountdownTime events. refreshStartButton combines it with allDayLockActive to choose the
     * button's look.
     */
    public static boolean temporaryLockActive = false;
    /**
     * Mirror of openTheAllDayUnlock. TimeRangePickListener reads it to decide whether its final
     * confirm turns the all-day lock on or off.
     */
    public static boolean allDayLockActive = false;
    // 选中的星期索引
    private int selectedDay = 0;
    // 当前是否显示全天锁定页
    private boolean allDayMode = false;
    // 临时锁定页、全天锁定页和答题设置的容器
    private LinearLayout temporaryLockLayout, allDayLockLayout, answerSettingLayout;
    // 顶部两个按钮
    private AppCompatTextView temporaryLockTab, allDayLockTab;
    // 顶部两个按钮之间的切换图标
    private ImageView switchLockBgIcon;
    // 临时锁定页中的倒计时选择列表
    private RecyclerView temporaryHourList, temporaryMinuteList, temporarySecondList;
    // 开始/停止按钮
    private AppCompatButton startButton;
    // 临时锁定页中的时分秒选中文本
    private TextView hourText, minuteText, secondText;
    // 滚动列表适配器（时分秒、周几）
    private PickerAdapter hourAdapter, minuteAdapter, secondAdapter;
    /**
     * Highlights the selected weekday index and reports taps through onDaySelected.
     */
    private WeekAdapter weekAdapter;
    /**
     * Picked positions are read directly as hour, minute and second values, so position 0 means 0
     * and position 30 means 30.
     */
    private PickerLayoutManager hourLayoutManager, minuteLayoutManager, secondLayoutManager;


    // 全天锁定页内控件
    private NonScrollableRecyclerView allDayListView;
    /**
     * Shows the total returned by getTimeRangeTotal for the selected day.
     */
    private TextView todayPlaytimeText;
    /**
     * refreshTimeRangeList colours sync and import green or grey, depending on whether their
     * source day has any ranges.
     */
    private AppCompatTextView syncEverydayText, importYesterdayText, addTimestampText;
    private RecyclerView timePeriodsList;
    // 全天锁定页的时间段适配器
    private TimePeriodAdapter timePeriodAdapter;

    /**
     * In updateVipState(0), for VIP users, this shows the selected or plain resource depending on
     * enableAdvancedMode.
     */
    private ImageView advancedModeIcon;

    // 添加时间戳文本
    private TextView addTimestampTipText;

    private AppCompatTextView applyDisableAppAddText;
    /**
     * Shown instead of the grid when the cached prohibited list is empty.
     */
    private LinearLayout addProhibitedAppsLayout;

    /**
     * Four-column grid; up to three apps plus the view-more tile fill exactly one row.
     */
    private NonScrollableRecyclerView disableAppListView;
    private AppInfoAdapter appInfoAdapter;
    // 禁用App的列表
    private List<AppBean> prohibitedAppItems;
    // 儿童空间按钮
    private ImageView kidLauncherButton;
    // 应用开启时长管理
    private AppTimeRangeManager timeRangeManager;
    /**
     * Created in initData; the cache JSON helpers below use it, so initData must run before them.
     */
    private Gson gson;
    /**
     * Scratch list reused on each start: filled with hour, minute and second, serialized to
     * countdownTimeCollection, then cleared.
     */
    private List<Integer> countdownTimes;
    /**
     * Built on first need and reused afterwards; onPause dismisses it if it is showing.
     */
    private BaseDialog xiaomiPermissionDialog;
    /**
     * Built once and shown only while firstHuaweiPrompt is still true.
     */
    private BaseDialog huaweiSelfStartDialog;
    /**
     * Also read by the worker thread in loadProhibitedApps to fetch app icons.
     */
    private PackageManager packageManager;
    // 缓存中的时间差值
    public static int timeDifference = 0;
    // 选择的时间点，时、分、秒
    private long pickedHour = -1, pickedMinute = -1, pickedSecond = -1;
    // 临时倒计时开启时总时长
    private String countdownTotalSeconds = "", countdownDisplayText = "";
    // 退出、帮助按钮
    private AppCompatImageView exitAppButton, helpAppButton;
    /**
     * Cleared after the first self-start prompt on the vendor branch. Later checks in the same
     * instance fall through to the generic self-start dialog.
     */
    private boolean firstHuaweiPrompt = true;

    // 会员与登录状态
    private boolean isVip = false, isLoggedIn = false;
    /**
     * Parsed on the worker thread and read by uiHandler on the main thread. It stays null until a
     * saved list other than the "null" sentinel has been parsed, so the handler ignores message 2
     * until then.
     */
    private List<AppCacheBean> prohibitedUseList;
    /**
     * When it is non-empty at load time, its entries are removed from prohibitedUseList and the
     * saved JSON, and the list is then cleared.
     */
    private List<AppCacheBean> pendingRemoveList;
    // 避免无障碍权限提醒弹窗重复弹出
    private boolean accessibilityDialogShown = false;

    /**
     * The no-argument Handler binds to the looper of the thread creating the fragment, so both the
     * posted list swap and message 2 from the worker thread run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 2 is handled, and only after a list has been parsed at least once.
            if (msg.what != 2 || prohibitedUseList == null) {
                return;
            }

            // With apps saved: enable show-more, append the view-more tile once, reveal the grid,
            // and rerun checkAllPermissions, which may pop a permission dialog.
            if (!prohibitedUseList.isEmpty()) {
                appInfoAdapter.setShowMore(true);
                boolean moreIconExists = false;
                // The posted swap has just replaced the list with loaded items, so this guard only
                // prevents a second tile if the last item already is one.
                if (prohibitedAppItems.get(prohibitedAppItems.size() - 1).getAppName().equals("查看更多")) {
                    moreIconExists = true;
                }
                if (!moreIconExists) {
                    // The tile is appended last, matching onItemClick, which treats the last
                    // position as the view-more tile.
                    prohibitedAppItems.add(new AppBean("查看更多",
                            getDrawable(R.mipmap.more_icon), ""));
                }
                appInfoAdapter.notifyDataSetChanged();
                disableAppListView.setVisibility(View.VISIBLE);
                addProhibitedAppsLayout.setVisibility(View.GONE);
                checkAllPermissions();
            } else {
                // An empty saved list hides the grid and shows the add-apps row instead.
                disableAppListView.setVisibility(View.GONE);
                addProhibitedAppsLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    /**
     * Runs before initView. It chooses between the first-install tutorial and the VIP nag, handles
     * leftover exit flags, and prepares shared helpers and the next-midnight timestamp.
     */
    @Override
    public void initData() {
        // On a first install the tutorial replaces checkVipAndTips, and dismissing the tutorial
        // opens the VIP center with isJump false.
        if (CacheToolsUtil.getInstance().getBoolean("firstInstall", true)) {
            new TutorialTipsDialog.TutorialTipsBuilder(getContext())
                    .addOnShowListener(new BaseDialog.OnShowListener() {
                        @Override
                        public void onShow(BaseDialog baseDialog) {
                            if (baseDialog != null) {
                                Window window = baseDialog.getWindow();
                                if (window != null) {
                                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
                                    // setStatusBarColor to apply, so the tutorial window gets a
                                    // transparent status bar.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.setStatusBarColor(Color.TRANSPARENT);
                                }
                            }
                        }
                    })
                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onDismiss(BaseDialog baseDialog) {
                            Intent intent = new Intent(getContext(), VipCenterActivity.class);
                            intent.putExtra("isJump", false);
                            startActivity(intent);
                        }
                    }).show();
        } else {
            checkVipAndTips();
        }
        // exitApplication sets exitApp just before the process ends. Clearing it here lets
        // onDestroy save the countdown remainder again in this run.
        if (CacheToolsUtil.getInstance().getBoolean("exitApp", false)) {
            CacheToolsUtil.getInstance().putBoolean("exitApp", false);
        }

        // getHistoricalProcessExitReasons exists from API 30. Passing null, 0, 0 asks for this
        // package's records for all pids with no count limit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final ActivityManager manager = getSystemService(ActivityManager.class);
            // 获取历史进程退出记录
            List<ApplicationExitInfo> exitInfos = manager.getHistoricalProcessExitReasons(null, 0, 0);
            for (ApplicationExitInfo info : exitInfos) {
                // A past user-requested exit of this process while openTheKidLauncher was set
                // re-arms firstOpenKidLauncher. The next kid-launcher start then shows the
                // advanced-mode prompt again.
                if (info.getProcessName().equals(ProcessUtil.getCurrentProcessName())
                        && info.getReason() == ApplicationExitInfo.REASON_USER_REQUESTED) {
                    if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)) {
                        Log.i("onDestroy", "下次进入重新提示开启高级模式");
                        CacheToolsUtil.getInstance().putBoolean("firstOpenKidLauncher", true);
                    }
                }
            }
        }
        gson = new Gson();
        // Static and shared; onDestroy sets it back to null. onResume, the lock refreshes and
        // several dialogs use it, so it must be set here first.
        appContext = getContext();
        countdownTimes = new ArrayList<>();
        packageManager = getAttachActivity().getContext().getPackageManager();
        // -5 is a "never stored" sentinel, so the next-midnight value is written only once.
        // Example with raw offset +8 h at 10:00 local: todayPassed = (utc + 8 h) mod 24 h = 10 h.
        // todayStart = utc − 10 h, which is local midnight. Adding 24 h gives the coming local
        // midnight. getRawOffset excludes any daylight-saving shift.
        if (CacheToolsUtil.getInstance().getLong("useTimeNow", -5) == -5) {
            long currentUtcTime = System.currentTimeMillis();
            //时区偏移
            int offset = TimeZone.getDefault().getRawOffset();
            //计算当天已经流逝的毫秒
            long todayPassed = (currentUtcTime + offset) % (24 * 60 * 60 * 1000);
            //获取当天的起始时间戳（毫秒）
            long todayStart = currentUtcTime - todayPassed;
            long morningOfTomorrow = todayStart + 24 * 60 * 60 * 1000;
            CacheToolsUtil.getInstance().putLong("useTimeNow", morningOfTomorrow);
            Log.i("THE_NEXT_MORNING", " " + morningOfTomorrow);
        }
        // Loads the cached difInt value into the static timeDifference.
        timeDifference = CacheToolsUtil.getInstance().getInt("difInt", 0);
    }

    /**
     * 非VIP用户前三次进入时延时打开会员中心，返回是否无需提示。
     */
    private boolean checkVipAndTips() {
        UserSession.getInstance().getUserInfoCache();
        UserSession.getInstance().getToken();
        // A getIsVip() value of 1 means VIP: no prompt, and the method returns true.
        if (UserSession.getInstance().getIsVip() == 1) {
            return true;
        }
        HomeActivity.refreshNotVipDate();
        // The counter is bumped before the delayed launch. Counts 0, 1 and 2 open the VIP center
        // 1.5 s later; from 3 on the method returns true without opening it.
        final int notVipTipsCount = CacheToolsUtil.getInstance().getInt("notVipTipsCount", 0);
        if (notVipTipsCount < 3) {
            CacheToolsUtil.getInstance().putInt("notVipTipsCount", notVipTipsCount + 1);
            postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), VipCenterActivity.class);
                    intent.putExtra("isJump", false);
                    // In advanced mode every screen this fragment opens is kept out of the recents
                    // list. The same check repeats before each launch below.
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    }
                    startActivity(intent);
                }
            }, 1500);
            return false;
        }
        return true;
    }

    @Override
    public void initView() {
        exitAppButton = findViewById(R.id.iv_exit_app);
        helpAppButton = findViewById(R.id.iv_help_app);
        // 获取控件实例
        temporaryLockTab = findViewById(R.id.tv_temporary_lock);  //临时锁定
        allDayLockTab = findViewById(R.id.tv_all_day_lock);  // 全天锁定
        switchLockBgIcon = findViewById(R.id.iv_switch_lock_bg);  // 顶部两按钮中间切换的背景
        temporaryLockLayout = findViewById(R.id.ll_temporary_lock_layout);  //临时锁定布局
        temporaryHourList = findViewById(R.id.rv_temporary_time_hour);  // 临时时间小时
        temporaryMinuteList = findViewById(R.id.rv_temporary_time_minute);  // 临时时间分钟
        temporarySecondList = findViewById(R.id.rv_temporary_time_second);  // 临时时间秒
        hourText = findViewById(R.id.tv_temporary_time_hour);  // 小时
        minuteText = findViewById(R.id.tv_temporary_time_minute);  // 分钟
        secondText = findViewById(R.id.tv_temporary_time_second);  // 秒
        advancedModeIcon = findViewById(R.id.iv_advanced_model);
        answerSettingLayout = findViewById(R.id.ll_home_answer_setting);
        allDayLockLayout = findViewById(R.id.ll_all_day_lock_layout);  // 全天锁定布局
        startButton = findViewById(R.id.btn_temporary_lock_start);  //开始
        allDayListView = findViewById(R.id.rv_all_day_list);  // 周几
        todayPlaytimeText = findViewById(R.id.tv_today_playtime);  // 当日可用时间
        syncEverydayText = findViewById(R.id.tv_sync_everyday);  // 同步为每日
        importYesterdayText = findViewById(R.id.tv_import_yesterday);  // 导入昨日
        addTimestampText = findViewById(R.id.tv_add_timestamp);  // 添加时间
        addTimestampTipText = findViewById(R.id.tv_add_timestamp_tip);  // 添加时间戳文本

        timePeriodsList = findViewById(R.id.rv_time_periods_list);  // 时间段

        applyDisableAppAddText = findViewById(R.id.tv_apply_disable_app_add);      // 禁用app栏
        addProhibitedAppsLayout = findViewById(R.id.ll_add_prohibited_apps);
        disableAppListView = findViewById(R.id.rv_disable_app_list);
        kidLauncherButton = findViewById(R.id.iv_kid_launcher_button);

        // All ten views route to onClick, which tells them apart by reference equality.
        setOnClickListener(temporaryLockTab, allDayLockTab, startButton, syncEverydayText,
                importYesterdayText, addTimestampText, advancedModeIcon,
                answerSettingLayout, applyDisableAppAddText, kidLauncherButton);

        // 初始化所有滚动选择器
        initPickers();
        // Builds the weekday strip and the range list and calls refreshTimeRangeList, so all the
        // all-day views found above must already exist.
        initTimePeriods();

        // 初始化应用选项列表
        prohibitedAppItems = new ArrayList<>();
        // prohibitedAppItems is handed to the adapter here. A runnable that the load thread posts
        // to uiHandler fills it later.
        appInfoAdapter = new AppInfoAdapter(getContext());
        disableAppListView.setLayoutManager(
                new GridLayoutManager(getContext(), 4));
        // Only the last tile reacts to taps; see onItemClick.
        appInfoAdapter.setOnItemClickListener(this);
        appInfoAdapter.setData(prohibitedAppItems);
        disableAppListView.setAdapter(appInfoAdapter);
        //默认选择 30 分钟
        minuteLayoutManager.setPickedPosition(30);

        //退出应用
        exitAppButton.setOnClickListener(this::showExitDialog);
        //观看引导视频
        helpAppButton.setOnClickListener(this::openGuideVideo);
    }

    /**
     * Swaps the visible page and slides the indicator. A call for the page already shown returns
     * early, so the animation never replays.
     */
    private void switchToPage(boolean isAllDayOpen) {
        if (allDayMode == isAllDayOpen) {
            return;
        }
        allDayMode = isAllDayOpen;
        temporaryLockLayout.setVisibility(isAllDayOpen ? View.GONE : View.VISIBLE);
        allDayLockLayout.setVisibility(isAllDayOpen ? View.VISIBLE : View.GONE);
        animateSwitchIndicator(switchLockBgIcon, isAllDayOpen ? Gravity.RIGHT : Gravity.LEFT);
    }

    /**
     * Moves the indicator to x 0 for LEFT or to parent width minus its own width for RIGHT,
     * shrinking it to 85 % over 150 ms. For example, a 600 px parent and a 300 px indicator give x
     * 300. Widths are read at call time, so both views must already be laid out.
     */
    private void animateSwitchIndicator(final ImageView indicator, final int gravity) {
        final View parent = (View) indicator.getParent();
        int parentWidth = parent.getWidth();
        int indicatorWidth = indicator.getWidth();
        float targetX = (gravity == Gravity.LEFT) ? 0 : (parentWidth - indicatorWidth);

        indicator.animate()
                .x(targetX)
                .scaleX(0.85f)
                .scaleY(0.85f)
                .setDuration(150)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> onSwitchAnimationEnd(indicator, gravity))
                .start();
    }

    /**
     * Restores full size over 80 ms and recolours the tabs: the tab under the indicator turns
     * white and the other dark grey.
     */
    private void onSwitchAnimationEnd(ImageView indicator, int gravity) {
        indicator.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(80)
                .start();

        temporaryLockTab.setTextColor(Color.parseColor(gravity == Gravity.LEFT ? "#FFFFFF" : "#333333"));
        allDayLockTab.setTextColor(Color.parseColor(gravity == Gravity.LEFT ? "#333333" : "#FFFFFF"));
    }

    /**
     * Both pages share one button. It shows the stop label and orange background whenever either
     * lock is active.
     */
    private void refreshStartButton() {
        boolean isAnyLockActive = allDayLockActive || temporaryLockActive;
        startButton.setBackgroundResource(isAnyLockActive ?
                R.drawable.orange_btn_bg : R.drawable.home_timer_start_bg);
        startButton.setText(isAnyLockActive ?
                R.string.home_all_day_lock_stop : R.string.home_timer_start);
    }

    // 启动定时锁定
    private void startTemporaryLockCountdown() {
        // Picker positions equal the shown values, so 1 h 30 m 0 s gives 3600 + 1800 + 0 = 5400
        // seconds, stored as a string.
        int totalSeconds = hourLayoutManager.getPickedPosition() * 3600 +
                minuteLayoutManager.getPickedPosition() * 60 + secondLayoutManager.getPickedPosition();
        countdownTotalSeconds = totalSeconds + "";
        Log.i("mTime", " " + countdownTotalSeconds);// 秒钟
        // The record has the form "h/m/s", for example "1/30/0". startTemporaryRunningService
        // saves it under recordCountdown before starting the service.
        String timeRecord = hourLayoutManager.getPickedPosition() + "/" + minuteLayoutManager.getPickedPosition()
                + "/" + secondLayoutManager.getPickedPosition();
        startTemporaryRunningService(timeRecord);

        // The dialog and history save run only when no stopped remainder is pinned, that is, all
        // picked values are -1. stopTemporaryLock pins them, and any differing picker move clears
        // them.
        if (pickedHour == -1 && pickedMinute == -1 && pickedSecond == -1) {
            int itemHour = hourLayoutManager.getPickedPosition();
            int itemMinute = minuteLayoutManager.getPickedPosition();
            int itemSecond = secondLayoutManager.getPickedPosition();
            // Builds the display text. 0/30/0 gives "30分" and 1/0/5 gives "1时0分5秒". The minute
            // part is dropped only when hour and minute are both 0, so 0/0/45 gives "45秒". This
            // overwrites the text startTemporaryRunningService derived, and the putString below
            // saves this version under timeOutNow.
            countdownDisplayText = (itemHour != 0 ? itemHour + "时" : "")
                    + (itemHour == 0 && itemMinute == 0 ? "" : itemMinute + "分")
                    + (itemSecond != 0 ? itemSecond + "秒" : "");
            // The key listener returns true for every key, so keys such as back are consumed and
            // only the button closes the dialog.
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.start_timer_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setText(R.id.tv_start_timer_text, getString(R.string.play_time_text) +
                            countdownDisplayText + getString(R.string.play_time_text_nd) +
                            getString(R.string.play_time_text_tip))
                    .setOnClickListener(R.id.btn_dialog_i_see, (dialog, view) ->
                            onTimerDialogOk(dialog, view))
                    .setOnKeyListener((dialog, event) -> true)
                    .show();
            // Saved as a JSON array such as [0,30,0]. refreshTemporaryLockState reads it back when
            // the activity is relaunched with restartCountdown.
            countdownTimes.add(itemHour);
            countdownTimes.add(itemMinute);
            countdownTimes.add(itemSecond);
            Log.i("HomeFragment", " 倒计时时长数组：" + countdownTimes.toString());
            String json = gson.toJson(countdownTimes);
            CacheToolsUtil.getInstance().putString("countdownTimeCollection", json);
            countdownTimes.clear();
            CacheToolsUtil.getInstance().putString("timeOutNow", countdownDisplayText);
        }
    }

    /**
     * Shows the reminder only when accessible_permission is on, the named accessibility service is
     * not enabled, and no reminder is already showing. The first button turns
     * accessible_permission off, so the reminder stops appearing.
     */
    private void checkAccessibilityReminder() {
        if (CacheToolsUtil.getInstance().getBoolean("accessible_permission", false)
                && !(AccessibilityUtil.isAccessibilityEnabled(appContext)
                && AccessibilityUtil.isMyServiceEnabled(
                appContext, "com.xq.shoujisuo/.ui.service.KidAccessibilityService"))
                && !accessibilityDialogShown) {
            // Set before show and cleared by the dismiss listener, so repeated resumes cannot
            // stack reminders.
            accessibilityDialogShown = true;
            new BaseDialog.Builder<>(appContext)
                    .setContentView(R.layout.dialog_accessibility_permission)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .addOnDismissListener(baseDialog -> onAccessibilityDialogDismiss(baseDialog))
                    .setOnClickListener(R.id.st_accessible_next_again, (dialog, view) -> {
                        CacheToolsUtil.getInstance().putBoolean("accessible_permission", false);
                        dialog.dismiss();
                    })
                    .setOnClickListener(R.id.st_accessible_goto_setting, (dialog, view) -> openAccessibilitySettings(dialog, view))
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 读取答题解锁开关
        answerUnlockEnabled = CacheToolsUtil.getInstance().getBoolean("whetherToEnableAnswerUnlock", false);

        // Ensures MonitorPhoneService is running. From API 26 this goes through
        // startForegroundService.
        if (!ServiceUtil.isServiceRunning(MonitorPhoneService.class.getName(), appContext)) {
            Intent intent = new Intent(appContext, MonitorPhoneService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        }

        // init runs before the lock refreshes below, which read the cache.
        CacheToolsUtil.getInstance().init(appContext);
        // These refreshes use gson and the views, so initData and initView must have run. They may
        // show overlay-permission dialogs.
        refreshTemporaryLockState();
        refreshAllDayLockState();
        updateVipState(0);
        // Its checkAllPermissions calls may show permission dialogs on every resume while either
        // flag is on.
        resetPermissionFlags();
        checkAccessibilityReminder();

        // Icon loading runs off the main thread; loadAppsAndRefresh hands results back through
        // uiHandler.
        new Thread(this::loadAppsAndRefresh).start();

    }

    /**
     * Syncs the temporary lock with the cache flag. With the flag on it restarts the countdown or
     * its service; with it off it stops a leftover TemporaryRunningService.
     */
    private void refreshTemporaryLockState() {
        temporaryLockActive = CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false);
        refreshStartButton();
        if (temporaryLockActive) {
            // Without overlay permission this returns after showing the permission dialog. The
            // flag stays set, but no service is started in this pass.
            if (!checkOverlayPermission()) return;
            // Relaunch with restartCountdown: restart the last saved duration, defaulting to 0 h
            // 15 m 0 s when nothing was saved. A saved [0,0,0] restarts nothing.
            if (getActivity().getIntent().getBooleanExtra("restartCountdown", false)) {
                String countdownCollection = CacheToolsUtil.getInstance()
                        .getString("countdownTimeCollection", "");
                if ("".equals(countdownCollection)) {
                    List<String> defaultTimes = new ArrayList<>();
                    defaultTimes.add("0");
                    defaultTimes.add("15");
                    defaultTimes.add("0");
                    String countdownTimeCollection = gson.toJson(defaultTimes);
                    restartLastCountdown(countdownTimeCollection);
                } else if (!"[0,0,0]".equals(countdownCollection)) {
                    restartLastCountdown(countdownCollection);
                }
            } else {
                // Otherwise the state comes from recordCountdown. An empty or "0/0/0" record
                // starts TemporaryLockingService; any other record starts TemporaryRunningService.
                String timeRecordCollection = CacheToolsUtil.getInstance().getString("recordCountdown", "");
                if (timeRecordCollection.isEmpty() || timeRecordCollection.equals("0/0/0")) {
                    TemporaryLockingService.start(appContext);
                } else {
                    TemporaryRunningService.startService(appContext);
                }
            }
        } else {
            if (ServiceUtil.isServiceRunning(TemporaryRunningService.class.getName(), appContext)) {
                Intent intent = new Intent(appContext, TemporaryRunningService.class);
                appContext.stopService(intent);
            }
        }
    }

    /**
     * Syncs the all-day lock with openTheAllDayUnlock, showing its page when on and stopping a
     * leftover service when off.
     */
    private void refreshAllDayLockState() {
        allDayLockActive = CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false);
        refreshStartButton();
        if (allDayLockActive) {
            if (!checkOverlayPermission()) return;
            // Sets the page, tab colours and indicator gravity directly instead of calling
            // switchToPage. No animation runs, and allDayMode is already true afterwards.
            allDayMode = true;
            temporaryLockLayout.setVisibility(View.GONE);
            allDayLockLayout.setVisibility(View.VISIBLE);
            temporaryLockTab.setTextColor(Color.parseColor("#333333"));
            allDayLockTab.setTextColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) switchLockBgIcon.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            switchLockBgIcon.setLayoutParams(params);
            // The flag is on but the service is not running. It is relaunched with
            // isCheckPermission false, which skips the permission, password and dialog steps.
            if (!ServiceUtil.isServiceRunning(AllDayLockingService.class.getName(), appContext)) {
                switchAllDayLock(true, false);
            }
        } else {
            if (ServiceUtil.isServiceRunning(AllDayLockingService.class.getName(), appContext)) {
                Intent intent = new Intent(appContext, AllDayLockingService.class);
                appContext.stopService(intent);
            }
        }
    }

    /**
     * velocity 0 (from onResume) refreshes the login and VIP flags and the advanced-mode icon, and
     * clears answerUnlockEnabled when logged out. velocity 1 (answer settings) refreshes the flags
     * and, with no token, opens login with a not-logged-in toast. Other values do nothing.
     */
    @SuppressLint("ResourceType")
    private void updateVipState(int velocity) {
        String token = UserSession.getInstance().getToken(); // token为用户登录标识
        if (velocity == 0) {
            // A non-empty token counts as logged in; VIP means getIsVip() equals 1.
            if (!TextUtils.isEmpty(token)) {
                isLoggedIn = true;
                if (UserSession.getInstance().getIsVip() == 1) {
                    isVip = true;
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        advancedModeIcon.setImageResource(R.mipmap.senior_btn_sel);
                    } else {
                        advancedModeIcon.setImageResource(R.mipmap.senior_btn);
                    }
                } else {
                    isVip = false;
                }
            } else {
                isVip = false;
                isLoggedIn = false;
                answerUnlockEnabled = false;

            }
        } else if (velocity == 1) {
            if (!TextUtils.isEmpty(token)) {
                isLoggedIn = true;
                if (UserSession.getInstance().getIsVip() == 1) {
                    isVip = true;
                } else {
                    isVip = false;
                }
            } else {
                isLoggedIn = false;
                Intent intent = new Intent(getContext(), LoginActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                showToastResource(R.string.login_not);
            }
        }
    }

    // 初始化所有滚动选择器
    @SuppressLint("WrongConstant")
    private void initPickers() {
        // Sets up the three pickers. Registration for CountdownTime events here pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        // 初始化小时选项
        List<String> hours = new ArrayList<>(24);
        // Labels are zero-padded: positions 0–23 show "00"–"23", so a picked position is the hour
        // itself.
        for (int i = 0; i <= 23; i++) {
            hours.add((i < 10 ? "0" : "") + i);
        }

        // 初始化分钟选项
        List<String> minutes = new ArrayList<>(60);
        for (int i = 0; i <= 59; i++) {
            minutes.add((i < 10 ? "0" : "") + i);
        }

        // 设置适配器
        hourAdapter = new PickerAdapter(getContext());
        minuteAdapter = new PickerAdapter(getContext());
        secondAdapter = new PickerAdapter(getContext());
        hourAdapter.setData(hours);
        minuteAdapter.setData(minutes);
        // Seconds reuse the minute labels, 00–59.
        secondAdapter.setData(minutes);

        // 设置布局管理器
         hourLayoutManager = new PickerLayoutManager.Builder(getContext())
                .build();

         minuteLayoutManager = new PickerLayoutManager.Builder(getContext())
                .build();

         secondLayoutManager = new PickerLayoutManager.Builder(getContext())
                .build();

        // Each picker reports its new position as newState; the handlers update the text and
        // manage the pinned stop values.
        hourLayoutManager.setOnPickerListener((recyclerView, newState) -> onHourPicked(recyclerView, newState));
        minuteLayoutManager.setOnPickerListener((recyclerView, newState) -> onMinutePicked(recyclerView, newState));
        secondLayoutManager.setOnPickerListener((recyclerView, newState) -> onSecondPicked(recyclerView, newState));

        // 应用设置
        temporaryHourList.setLayoutManager(hourLayoutManager);
        temporaryMinuteList.setLayoutManager(minuteLayoutManager);
        temporarySecondList.setLayoutManager(secondLayoutManager);

        temporaryHourList.setAdapter(hourAdapter);
        temporaryMinuteList.setAdapter(minuteAdapter);
        temporarySecondList.setAdapter(secondAdapter);

        // 设置默认值
        postDelayed(() -> resetMinuteDefault(), 200);
    }

    /**
     * A new hour that differs from the pinned value unpins all three. While nothing is pinned, the
     * second picker snaps to 0. Example: stopped at 0:12:40, scrolling the hour to 1 clears the
     * pin and resets seconds to 0.
     */
    private void onHourPicked(RecyclerView recyclerView, int newState) {
        // 处理小时滚动事件
        if (pickedHour != -1 && pickedHour != newState) {
            pickedMinute = pickedSecond = -1;
            pickedHour = -1;
        }
        if (pickedHour == -1 && pickedMinute == -1 && pickedSecond == -1) {
            secondLayoutManager.setPickedPosition(0);
        }
        hourText.setText((newState < 10 ? "0" : "") + newState);
    }

    /**
     * Same unpin rule for minutes; while nothing is pinned, seconds also snap to 0.
     */
    private void onMinutePicked(RecyclerView recyclerView, int newState) {
        // 处理分钟滚动事件
        if (pickedMinute != -1 && pickedMinute != newState) {
            pickedMinute = -1;
            pickedHour = pickedSecond = -1;
        }
        if (pickedHour == -1 && pickedMinute == -1 && pickedSecond == -1) {
            secondLayoutManager.setPickedPosition(0);
        }
        minuteText.setText((newState < 10 ? "0" : "") + newState);
    }

    /**
     * A differing second only unpins; unlike the other two, it never resets another picker.
     */
    private void onSecondPicked(RecyclerView recyclerView, int newState) {
        // 处理秒滚动事件
        if (pickedSecond != -1 && pickedSecond != newState) {
            pickedSecond = -1;
            pickedMinute = pickedHour = -1;
        }
        secondText.setText((newState < 10 ? "0" : "") + newState);
    }

    /**
     * Runs 200 ms after setup to apply the 30-minute default again and set its label.
     */
    private void resetMinuteDefault() {
        // 默认选中30分钟
        minuteLayoutManager.setPickedPosition(30);
        minuteText.setText("30");
    }

    //检查是否有使用情况权限
    private boolean hasUsageStatsPermission() {
        // A denied app gets an empty list from queryUsageStats, so any usage record between epoch
        // 0 and now counts as proof of usage access.
        long end = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        //查询用户app使用信息
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                0, end);
        //通过返回的结果来判断是否开启权限
        return !(queryUsageStats == null || queryUsageStats.isEmpty());
    }

    /**
     * Returns false only on the first check that finds the service off.
     * hint_accessibility_permission starts true and is set false here, so later calls return true
     * even while the service is still disabled.
     */
    private boolean checkAccessibilityPermission() {
        boolean func = AccessibilityUtil.isAccessibilityEnabled(getContext())
                && AccessibilityUtil.isMyServiceEnabled(getContext(), "com.xq.shoujisuo/.ui.service.KidAccessibilityService");
        if (!func && CacheToolsUtil.getInstance().getBoolean("hint_accessibility_permission", true)) {
            CacheToolsUtil.getInstance().putBoolean("hint_accessibility_permission", false);
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.dialog_request_accessibility_permission)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok, (dialog, view) -> openPermissionSettings(dialog, view)).show();
            return false;
        }
        return true;
    }

    /**
     * When SYSTEM_ALERT_WINDOW is not granted, shows a dialog whose key listener swallows every
     * key and returns false.
     */
    private boolean checkOverlayPermission() {
        // 悬浮窗权限弹窗
        if (!PermissionManager.isGranted(getAttachActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.floating_permission_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_dialog_floating_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> onOverlayPermissionClick(dialog, button))
                    .setOnKeyListener((dialog, event) -> true)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * If the permission was granted by the time the button is pressed, the system overlay settings
     * screen opens; otherwise the runtime request flow runs. The dialog closes either way.
     */
    private void onOverlayPermissionClick(BaseDialog dialog, Button button) {
        if (PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        } else {
            requestOverlayPermission();
        }
        dialog.dismiss();
    }

    /**
     * never true means a permanent denial, so the user is sent to the permission page; a plain
     * denial only shows a toast.
     */
    private void requestOverlayPermission() {
        PermissionManager.with(this)
                .permission("android.permission.SYSTEM_ALERT_WINDOW")
                .request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                            PermissionManager.startPermissionActivity(getActivity(), permissions);
                        } else {
                            showToast("获取悬浮窗权限失败");
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Log.i("HomeFragement", "已开启悬浮窗权限");
                    }
                });
    }

    /**
     * Unlike the overlay dialog, this key listener returns false, so back can still close it.
     */
    @SuppressLint("WrongConstant")
    private boolean checkUsageAccessPermission() {
        if (!hasUsageStatsPermission()) {
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.custom_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_dialog_custom_ok, (BaseDialog.OnClickListener<Button>) (dialog, button) -> openUsageAccessSettings(dialog, button))
                    .setOnKeyListener((dialog, event) -> false)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow by reflection with a non-public op code for this uid and
     * package; only MODE_ALLOWED counts. Any reflection or invocation failure is logged and
     * treated as not allowed.
     */
    private boolean checkXiaomiPopupPermission() {
        // 检查是否能在其他应用上显示弹窗
        AppOpsManager appOps = (AppOpsManager)
                getContext().getSystemService(Context.APP_OPS_SERVICE);
        int OP_POP_UP_WINDOW = 10021;// 小米权限值
        try {
            Method method = appOps.getClass().getMethod(
                    "checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(appOps, OP_POP_UP_WINDOW,
                    android.os.Process.myUid(), getContext().getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("===", "not support");
        }
        return false;
    }

    /**
     * Builds the weekday strip for today and the range list backed by the shared
     * AppTimeRangeManager.
     */
    @SuppressLint("SetTextI18n")
    private void initTimePeriods() {
        // Day indexes run 0–6, with 0 wrapping to 6 as the previous day elsewhere in this class.
        selectedDay = Constant.getDayOfWeek();
        weekAdapter = new WeekAdapter(Constant.WEEK, selectedDay);//实例化周几适配器
        weekAdapter.setOnDaySelectedListener(this);
        // 初始化RecyclerView
        allDayListView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));//设置周数水平布局管理
        allDayListView.setAdapter(weekAdapter);//周几RecycleView关联适配器

        // A singleton, also reached by TimeRangePickListener through getTimeRangeManager.
        timeRangeManager = AppTimeRangeManager.getInstance(getContext());
        timePeriodAdapter = new TimePeriodAdapter(getContext(),//实例化全天锁定的时间段表
                timeRangeManager.getTimeRanges(selectedDay));
        timePeriodAdapter.setListener(this);
        // 初始化RecyclerView
        timePeriodsList.setLayoutManager(new LinearLayoutManager(getContext()));//设置全天锁定时间段列表的RecycleView的布局管理，设置垂直布局
        timePeriodsList.setAdapter(timePeriodAdapter);//全天锁定时间段列表的RecycleView关联适配器
        // On touch down the parent is told not to intercept, so a drag starts in the list. On move
        // or cancel interception is allowed again. Returning false keeps the list's own touch
        // handling.
        timePeriodsList.setOnTouchListener(new View.OnTouchListener() {//向滚动列表添加手势接管事件监听
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // 初始化今日时间显示
        refreshTimeRangeList(selectedDay);
    }

    /**
     * Stores the day first, because the edit callbacks and TimeRangePickListener act on the
     * selectedDay field.
     */
    private void refreshTimeRangeList(int selectedDay) {
        this.selectedDay = selectedDay;
        timePeriodAdapter.setTimeRanges(timeRangeManager.getTimeRanges(selectedDay));
        todayPlaytimeText.setText(timeRangeManager.getTimeRangeManager().getTimeRangeTotal(selectedDay));
        // 根据时间段列表是否为空，显示不同的界面元素
        if (timeRangeManager.getTimeRanges(selectedDay).isEmpty()) {
            timePeriodsList.setVisibility(View.GONE); // 如果时间段列表为空，隐藏时间段列表视图
            addTimestampTipText.setVisibility(View.VISIBLE); // 显示“添加时间段”提示文字
        } else {
            timePeriodsList.setVisibility(View.VISIBLE); // 如果时间段列表不为空，显示时间段列表视图
            addTimestampTipText.setVisibility(View.GONE); // 隐藏“添加时间段”提示文字
        }
        if (!timeRangeManager.getTimeRanges(selectedDay).isEmpty()) {
            // 如果选中天的时间段列表不为空，把同步每天按钮设置为绿色背景
            syncEverydayText.setBackgroundResource(R.drawable.home_time_period_green_bg);
        } else {
            // 如果选中天的时间段列表为空，把同步每天按钮设置为灰色背景
            syncEverydayText.setBackgroundResource(R.drawable.home_time_period_grey_bg);
        }
        // Day indexes wrap: day 0's previous day is 6 and day 3's is 2, matching the
        // import-yesterday click.
        int previousDay;
        if (selectedDay == 0) {
            previousDay = 6; // 选中天的索引为0时，前一天的索引为6
        } else {
            previousDay = selectedDay - 1; // 其余情况前一天的索引为当前索引减一
        }
        if (!timeRangeManager.getTimeRanges(previousDay).isEmpty()) {
            // 如果前一天的时间段列表不为空，把导入昨天按钮设置为绿色背景
            importYesterdayText.setBackgroundResource(R.drawable.home_time_period_green_bg);
        } else {
            // 如果前一天的时间段列表为空，把导入昨天按钮设置为灰色背景
            importYesterdayText.setBackgroundResource(R.drawable.home_time_period_grey_bg);
        }
    }

    /**
     * Only the last tile responds, which is the view-more tile once the handler has appended it.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (position == appInfoAdapter.getData().size() - 1) {
            Intent moreAppIntent = new Intent(getContext(), AppUsageLimitActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                moreAppIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(moreAppIntent);
        }
    }

    // 根据点击的周一至周日更新全天锁定页
    @Override
    public void onDaySelected(int position, String data) {
        refreshTimeRangeList(position);
    }

    /**
     * 页面控件的点击事件
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        // A tab cannot leave a page whose lock is running. With the all-day lock on, the temporary
        // tab only shows a toast and refreshes the button.
        if (view == temporaryLockTab) {
            if (allDayLockActive) {
                showToastResource(R.string.home_all_day_lock_starting_waring);
                refreshStartButton();
            } else {
                switchToPage(false);
            }
        } else if (view == allDayLockTab) {
            if (temporaryLockActive) {
                showToastResource(R.string.home_temporary_lock_starting_waring);
                refreshStartButton();
            } else {
                switchToPage(true);
            }
        } else if (view == startButton) {
            // On the temporary page the same button starts or stops, depending on
            // temporaryLockActive.
            if (!allDayMode) {//此时为临时锁页面
                if (!temporaryLockActive) //启动计时
                {
                    // The advanced-mode prompt appears only when every permission check passes,
                    // overlay permission is granted and advanced mode is off. Otherwise
                    // startTemporaryLock runs directly and repeats its own checks.
                    // checkAllPermissions may already show a dialog here.
                    if (!checkAllPermissions() || !PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")
                            || CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        startTemporaryLock();
                    } else {
                        new MessageDialog.Builder(getContext())
                                .setTitle(getString(R.string.setting_bar_text_advanced))
                                .setMessage(getString(R.string.home_advance_mode_open_hint))
                                .setConfirm("去开启")
                                .setCancel("暂时不用")
                                .setListener(new AdvancedModeDialogListener(this))
                                .show();
                    }

                } else  //结束计时
                {
                    stopTemporaryLock();
                }
            } else {  //此时为全天锁页面
                // Starting requires VIP, or a DayLockStartTimes value of at most GDTUtils.ksgap.
                // The count is then incremented and reported; otherwise the trial-end pay dialog
                // shows and nothing starts. Stopping skips this gate.
                if (!allDayLockActive) {
                    int allDayLockTimes = CacheToolsUtil.getInstance().getInt("DayLockStartTimes", 0);
                    if (isVip || allDayLockTimes <= GDTUtils.ksgap) {
                        int cacheDayLockStartTimes = allDayLockTimes + 1;
                        CacheToolsUtil.getInstance().putInt("DayLockStartTimes", cacheDayLockStartTimes);
                        // Event names carry the new count. For this reporter 1 gives the bare
                        // name, 2–9 append the digit and 10+ append "n". The OpenInstall call
                        // appends 2, then "n" from 3. Count 5 gives "dayLockStartTimes5" and
                        // "dayLockStartTimesn".
                        UmengUtils.invokeUM(getContext(), "dayLockStartTimes" +
                                (cacheDayLockStartTimes > 1 ? (cacheDayLockStartTimes < 10 ? cacheDayLockStartTimes : "n") : ""));
                        OpenInstall.reportEffectPoint("dayLockStartTimes" + (cacheDayLockStartTimes > 1 ?
                                (cacheDayLockStartTimes < 3 ? cacheDayLockStartTimes : "n") : ""), 1);
                        OpenInstall.reportEffectPoint("event_activition", 1);
                    } else {
                        new VipDialogs.ToPayDialog(getContext())
                                .setTrialEndMode()
                                .show();
                        OpenInstall.reportEffectPoint("trialEnd", 1);
                        return;
                    }
                }
                // Because isCheckPermission is true, stopping also passes through
                // switchAllDayLock's permission and password checks.
                switchAllDayLock(!allDayLockActive, true);
            }
        } else if (view == importYesterdayText) {
            // Range edits are blocked while the all-day lock runs; the same guard repeats for sync
            // and add.
            if (allDayLockActive) {
                showToastResource(R.string.home_all_day_lock_starting_waring);
                refreshStartButton();
                return;
            }
            // 获取前一天的编号
            int previousDay = selectedDay == 0 ? 6 : selectedDay - 1;
            // 检查前一天的时间段是否为空
            if (!timeRangeManager.getTimeRanges(previousDay).isEmpty()) {
                // 如果选中天的时间段不为空，清除选中天的时间段
                if (!timeRangeManager.getTimeRanges(selectedDay).isEmpty()) {
                    // Clearing first makes the import replace the day's ranges instead of
                    // appending. Nothing happens when the previous day is empty.
                    timeRangeManager.clearTimeRanges(selectedDay);
                }
                // 将前一天的时间段复制到选中天
                timeRangeManager.addTimeRanges(selectedDay,
                        timeRangeManager.getTimeRanges(selectedDay == 0 ? 6 : selectedDay - 1));
                // 刷新时间段列表
                refreshTimeRangeList(selectedDay);
                // 显示导入成功的提示消息
                ToastUtils.show(R.string.home_all_day_import_yesterday_success);
            }
        } else if (view == syncEverydayText) {
            if (allDayLockActive) {
                showToastResource(R.string.home_all_day_lock_starting_waring);
                refreshStartButton();
                return;
            }
            // Sync is offered only when the selected day has ranges. Confirming copies them to
            // every other day.
            if (!timeRangeManager.getTimeRanges(selectedDay).isEmpty()) {//获取选中一周哪一天的可用时间段
                new MessageDialog.Builder(getContext())
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.home_all_day_sync_everyday_tips))
                        .setConfirm(getString(R.string.vip_dialog_confirm))
                        .setListener(dialog -> syncTimeRangesToAllDays(dialog)) //该可用时间段是所有星期都可用
                        .show();
            }
        } else if (view == addTimestampText) {//添加时间戳

            if (allDayLockActive) {
                showToastResource(R.string.home_all_day_lock_starting_waring);
                refreshStartButton();
                return;
            }
            // TimeRangePickListener multiplies the returned minute by 10, matching this step.
            new ChooseTimeDialog.ChooseTimeBuilder(getContext())
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setMinuteStep(10)
                    .setTimeRange("00:00:00", "23:00:00")
                    .setListener(new TimeRangePickListener(this))
                    .show();
        } else if (view == advancedModeIcon) {
            // Advanced mode needs login only; VIP status is passed through to the activity.
            if (isLoggedIn) {
                AdvancedModeActivity.start(getContext(), isVip);
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                showToastResource(R.string.login_not);
            }
        } else if (view == answerSettingLayout) {
            // updateVipState(1) already opens login when logged out, so the else branch offers the
            // pay dialog only to logged-in non-VIP users.
            updateVipState(1);
            if (isVip) {
                Intent answerSetting = new Intent(getContext(), ProblemSettingActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    answerSetting.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(answerSetting);
            } else {
                if (isLoggedIn) {
                    new VipDialogs.ToPayDialog(getContext())
                            .showAnswerUnlock()
                            .show();
                }
            }

        } else if (view == applyDisableAppAddText) {
            Intent addDisabledApp = new Intent(getContext(), AppUsageLimitActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                addDisabledApp.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(addDisabledApp);
        } else if (view == kidLauncherButton) {
            // An extra fast-click guard on top of @SingleClick for the kid launcher.
            if (Constant.isFastClick()) {
                // 防抖判断
                return;
            } else {
                if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false)) {
                    showToast("请先关闭临时锁");
                } else {
                    if (CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false)) {
                        showToast("请先关闭全天锁");
                    } else {
                        // When more than two of the four conditions in countMissingPermissions
                        // fail, the first such attempt (firstPermission still true) goes to the
                        // permission settings screen. Later attempts fall through to
                        // checkAllPermissions, which prompts for the first missing item.
                        int permissionNumber = countMissingPermissions();
                        if (permissionNumber > 2 &&
                                CacheToolsUtil.getInstance().getBoolean("firstPermission", true)) {
                            CacheToolsUtil.getInstance().putBoolean("firstPermission", false);
                            showToast("请先授予权限后再打开儿童空间！");
                            Intent intent = new Intent(getContext(), PermissionSettingsActivity.class);
                            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            }
                            startActivity(intent);
                        } else {
                            if (!checkAllPermissions()) {
                                return;
                            } else {
                                // A running kid launcher service is stopped first when
                                // openTheKidLauncher is set, so it restarts fresh.
                                if (ServiceUtil.isServiceRunning(KidLauncherService.class.getName(), getContext())) {
                                    if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)) {
                                        getContext().stopService(new Intent(getContext(), KidLauncherService.class));
                                    }
                                }
                                // Same free-use rule as the locks, using kidZoneStartTimes;
                                // startKidLauncher increments it.
                                int startTimes = CacheToolsUtil.getInstance().getInt("kidZoneStartTimes", 0);
                                if (isVip || startTimes <= GDTUtils.ksgap) {
                                    // The first open, or the first after a re-arm in initData,
                                    // offers advanced mode unless it is already enabled.
                                    if (CacheToolsUtil.getInstance().getBoolean("firstOpenKidLauncher", true)) {
                                        CacheToolsUtil.getInstance().putBoolean("firstOpenKidLauncher", false);
                                        if (!CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                                            new MessageDialog.Builder(getContext())
                                                    .setTitle(getString(R.string.setting_bar_text_advanced))
                                                    .setMessage(getString(R.string.home_advance_mode_open_hint))
                                                    .setConfirm("去开启")
                                                    .setCancel("暂时不用")
                                                    .setListener(new KidLauncherDialogListener(this))
                                                    .show();
                                        } else {
                                            startKidLauncher();
                                        }
                                    } else {
                                        startKidLauncher();
                                    }
                                } else {
                                    new VipDialogs.ToPayDialog(getContext())
                                            .setTrialEndMode()
                                            .show();
                                    OpenInstall.reportEffectPoint("trialEnd", 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns off both locks and their services, clears the app time-limit and available-use flags,
     * and sets exitApp. After 300 ms it releases the floating lock and ends the process with
     * System.exit(0).
     */
    private void exitApplication(BaseDialog dialog, View view) {
        if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false)) {
            Intent intent = new Intent(appContext, TemporaryRunningService.class);
            appContext.stopService(intent);
            CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
        }
        if (CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false)) {
            Intent intent = new Intent(appContext, AllDayLockingService.class);
            appContext.stopService(intent);
            CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", false);
        }
        CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", false);
        CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", false);
        // onDestroy reads exitApp to skip saving the countdown; the next initData clears it.
        CacheToolsUtil.getInstance().putBoolean("exitApp", true);
        postDelayed(() -> {
            FloatingLockManager.getInstance().release();
            System.exit(0);
        }, 300);
    }

    @Override
    public void onDestroy() {
        Log.i("HomeFragment", "onDestroy");
        // A running temporary lock saves the last displayed remainder as "h/m/s" under
        // recordCountdown, unless the user chose exit. refreshTemporaryLockState resumes from it.
        if (temporaryLockActive) {
            if (!CacheToolsUtil.getInstance().getBoolean("exitApp", false)) {
                Log.i("onDestroy", "记录当前倒计时剩余时长"
                        + countdownHours + " " + countdownMinutes + " " + countdownSeconds);
                CacheToolsUtil.getInstance().putString("recordCountdown",
                        countdownHours + "/" + countdownMinutes + "/" + countdownSeconds);
            }
        }
        // Drops the list swap and message 2 queued so far, so they do not touch destroyed views.
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // Later code that reads the static appContext sees null until initData sets it again.
        HomeFragment.appContext = null;
        super.onDestroy();
    }

    /**
     * While the kid launcher is on (API 30+), stores "kid_launcher_active" as the process state
     * summary, which appears in later ApplicationExitInfo records.
     */
    @Override
    public void onPause() {
        if (xiaomiPermissionDialog != null && xiaomiPermissionDialog.isShowing()) {
            xiaomiPermissionDialog.dismiss();
        }
        if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final ActivityManager manager = getSystemService(ActivityManager.class);
                manager.setProcessStateSummary("kid_launcher_active".getBytes());
            }
        }
        super.onPause();
    }

    /**
     * isAllOpen picks start or stop. isCheckPermission true (user action) runs the permission,
     * password and start-dialog steps. false (restart from resume) skips them and only launches
     * the service.
     */
    public void switchAllDayLock(boolean isAllOpen, boolean isCheckPermission) {

        if (isCheckPermission) {
            int permissionNumber = countMissingPermissions();
            if (permissionNumber > 2 && CacheToolsUtil.getInstance().getBoolean("firstPermission", true)) {
                CacheToolsUtil.getInstance().putBoolean("firstPermission", false);
                Intent intent = new Intent(getContext(), PermissionSettingsActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                return;
            }

            if (!checkAllPermissions()) {
                return;
            }
            // The literal string "null" is the default meaning no password has been set.
            String myPassword = CacheToolsUtil.getInstance().getString("myPassword", "null");
            if ("null".equals(myPassword)) {
                showToast("请先设置密码");
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                return;
            }
        }

        if (isAllOpen) {
            // Starting needs at least one range on some day.
            if (timeRangeManager.isEmptyAllTimeRange()) {
                showToast("启动全天锁需添加可用时间段");
            } else {
                // The two locks are exclusive; an active temporary lock blocks the start.
                if (CacheToolsUtil.getInstance().getBoolean("openTheTemporarilyUnlock", false)) {
                    showToast("请先关闭临时锁");
                } else {
                    if (isCheckPermission) {
                        // Starting a lock also turns off the kid launcher flag, as
                        // startTemporaryLock does.
                        if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)) {
                            CacheToolsUtil.getInstance().putBoolean("openTheKidLauncher", false);
                        }
                        CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", true);

                        allDayLockActive = true;
                        refreshStartButton();
                        // The dialog's button sends the user to the launcher home screen.
                        new BaseDialog.Builder<>(appContext)
                                .setContentView(R.layout.start_timer_dialog)
                                .setAnimStyle(AnimAction.ANIM_SCALE)
                                .setText(R.id.tv_start_timer_text,
                                        getString(R.string.play_time_all_day_text))
                                .setOnClickListener(R.id.btn_dialog_i_see, (dialog, view) -> {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    appContext.startActivity(intent);
                                })
                                .setOnKeyListener((dialog, event) -> true)
                                .show();
                    }
                    AllDayLockingService.launch(appContext);
                }
            }
        } else {
            // Stopping clears the flag, sets theAllDayUnlockState to -1 and closeAllDayUnlockDate
            // to empty, then stops the service if it runs.
            CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", false);
            CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", -1);
            CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate", "");
            allDayLockActive = false;
            refreshStartButton();
            if (ServiceUtil.isServiceRunning(AllDayLockingService.class.getName(), appContext)) {
                Intent intent = new Intent(appContext, AllDayLockingService.class);
                appContext.stopService(intent);
            }
        }
    }

    // 时间范围修改回调
    @Override
    public void onTimeRangeChanged(int position, String newTime) {
        // position indexes the selected day's list; the view is rebuilt from the manager
        // afterwards.
        timeRangeManager.upDataTimeRange(selectedDay, position, new TimeRange(newTime));
        refreshTimeRangeList(selectedDay);
    }

    @Override
    public void onTimeRangeDeleted(int position) {
        timeRangeManager.deleteTimeRange(selectedDay, position);
        refreshTimeRangeList(selectedDay);
    }

    /**
     * Delivered on the main thread. The first running event after the flag was false switches to
     * the digit display, and every event updates the digits. A stopped event restores the pickers;
     * a stop at 0:00:00 also clears the pins and zeroes all three pickers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // EventBus 倒计时接受方法
    public void onCountdownEvent(CountdownTime countdownBean) {
        if (countdownBean.isRunning() && temporaryLockActive != countdownBean.isRunning()) {
            temporaryLockActive = true;
            refreshStartButton();
            hourText.setVisibility(View.VISIBLE);
            minuteText.setVisibility(View.VISIBLE);
            secondText.setVisibility(View.VISIBLE);
            temporaryHourList.setVisibility(View.GONE);
            temporaryMinuteList.setVisibility(View.GONE);
            temporarySecondList.setVisibility(View.GONE);
        }
        // Kept in fields because onDestroy and stopTemporaryLock reuse the last remainder.
        countdownHours = countdownBean.getHour();
        countdownMinutes = countdownBean.getMin();
        countdownSeconds = countdownBean.getSecond();
        hourText.setText((countdownHours < 10 ? "0" : "") + countdownHours);
        minuteText.setText((countdownMinutes < 10 ? "0" : "") + countdownMinutes);
        secondText.setText((countdownSeconds < 10 ? "0" : "") + countdownSeconds);
        if (!countdownBean.isRunning()) {
            temporaryLockActive = false;
            refreshStartButton();
            hourText.setVisibility(View.GONE);
            minuteText.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
            temporaryHourList.setVisibility(View.VISIBLE);
            temporaryMinuteList.setVisibility(View.VISIBLE);
            temporarySecondList.setVisibility(View.VISIBLE);
            if (countdownHours == 0 && countdownMinutes == 0 && countdownSeconds == 0) {
                pickedSecond = pickedMinute = pickedHour = -1;
                hourLayoutManager.setPickedPosition(0);
                minuteLayoutManager.setPickedPosition(0);
                secondLayoutManager.setPickedPosition(0);
            }
        }
    }

    /**
     * Launches one system manager package when getMobileType() equals "honor" in any case, and
     * another package otherwise.
     */
    public void openSystemManagerSettings() {
        if (MobileInfoUtils.getMobileType().equalsIgnoreCase("honor")) {
            startActivity(getContext().getPackageManager().getLaunchIntentForPackage("com.hihonor.systemmanager"));
        } else {
            startActivity(getContext().getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager"));
        }

    }

    /**
     * Parses the saved [h, m, s] JSON as longs, treating a two-element list as 0 seconds. It
     * restarts the running service with that record, shows a non-cancellable notice and switches
     * to the digit display with the lock marked active.
     */
    @SuppressLint("WrongConstant")
    private void restartLastCountdown(String countdownCollection) {
        Type mType = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> countdownTimes = gson.fromJson(countdownCollection, mType);
        Log.i("restartLastCountdown", " " + countdownTimes.toString());
        long mHour = countdownTimes.get(0);
        long mMinute = countdownTimes.get(1);
        long mSecond = 0;
        if (countdownTimes.size() > 2) {
            mSecond = countdownTimes.get(2);
            countdownSeconds = Math.toIntExact(mSecond);
        } else {
            countdownSeconds = 0;
        }

        // Math.toIntExact throws ArithmeticException if a stored value does not fit an int.
        int hourInt = Math.toIntExact(mHour);
        int minuteInt = Math.toIntExact(mMinute);
        int secondInt = Math.toIntExact(mSecond);
        // [0,15,0] gives 0 + 900 + 0 = 900 seconds.
        String totalCountdown = hourInt * 3600 + minuteInt * 60 + secondInt + "";
        countdownTotalSeconds = totalCountdown;
        String timeRecord = hourInt + "/" + minuteInt + "/" + secondInt;
        startTemporaryRunningService(timeRecord);

        countdownDisplayText = (hourInt != 0 ? hourInt + "时" : "")
                + (hourInt == 0 && minuteInt == 0 ? "" : minuteInt + "分")
                + (secondInt != 0 ? secondInt + "秒" : "");
        new BaseDialog.Builder<>(getContext())
                .setContentView(R.layout.start_timer_dialog)
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setText(R.id.tv_start_timer_text,
                        getString(R.string.play_time_text) +
                                countdownDisplayText + getString(R.string.play_time_text_nd) +
                                getString(R.string.play_time_text_tip))
                .setOnClickListener(R.id.btn_dialog_i_see, (dialog, view) ->
                        onCountdownRestartOk(dialog, view))
                .setOnKeyListener((dialog, event) -> true)
                .show();

        temporaryLockActive = true;
        refreshStartButton();
        minuteText.setVisibility(View.VISIBLE);
        hourText.setVisibility(View.VISIBLE);
        secondText.setVisibility(View.VISIBLE);
        temporaryHourList.setVisibility(View.GONE);
        temporaryMinuteList.setVisibility(View.GONE);
        temporarySecondList.setVisibility(View.GONE);
    }

    /**
     * After the lock starts, sends the user to the launcher home screen.
     */
    private void onTimerDialogOk(BaseDialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Removes restartCountdown so the next resume does not restart again. With goBackPackageName
     * set, it relaunches that app, stores its package under unlockTheAppTemporarily and removes
     * the extra; otherwise it goes home.
     */
    private void onCountdownRestartOk(BaseDialog dialog, View view) {
        getActivity().getIntent().removeExtra("restartCountdown");
        dialog.dismiss();
        if (getActivity().getIntent().getStringExtra("goBackPackageName") != null) {
            Intent goBackIntent = getContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getIntent()
                            .getStringExtra("goBackPackageName"));
            startActivity(goBackIntent);
            CacheToolsUtil.getInstance().putString("unlockTheAppTemporarily",
                    getActivity().getIntent().getStringExtra("goBackPackageName"));
            getActivity().getIntent().removeExtra("goBackPackageName");
        } else {
            refreshStartButton();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Lets checkAccessibilityReminder show the reminder again on a later resume.
     */
    private void onAccessibilityDialogDismiss(BaseDialog dialog) {
        accessibilityDialogShown = false;
    }

    /**
     * The title and video both follow the page currently shown.
     */
    private void openGuideVideo(View view) {
        Intent intent = new Intent(getContext(), GuideVideoActivity.class);
        String title = allDayMode ? getString(R.string.home_all_day_lock_guide_title) :
                getString(R.string.home_temporary_lock_guide_title);
        intent.putExtra("guide_title", title);
        String url = allDayMode ? "http://media.example/guide/2.mp4" :
                "http://media.example/guide/1.mp4";
        intent.putExtra("video_url", url);
        startActivity(intent);
    }

    private void openPermissionSettings(BaseDialog dialog, View view) {
        Intent intent = new Intent(getContext(), PermissionSettingsActivity.class);
        if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * The dialog offers exit, which fully ends the app, or back to the home screen.
     */
    private void showExitDialog(View view) {
        new BaseDialog.Builder<>(appContext)
                .setContentView(R.layout.exit_application_dialog)
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setOnClickListener(R.id.st_exit_application, (dialog, view1) -> exitApplication(dialog, view1))
                .setOnClickListener(R.id.st_back_home, (dialog, view1) -> goToHomeScreen(dialog, view1))
                .show();
    }

    private void goToHomeScreen(BaseDialog dialog, View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Gates run in order: first-time permission screen, checkAllPermissions, password, overlay,
     * non-zero duration, all-day lock off, then the VIP or trial count. Only then is the lock
     * marked active and the countdown started.
     */
    private void startTemporaryLock() {
        int permissionNumber = countMissingPermissions();
        if (permissionNumber > 2 && CacheToolsUtil.getInstance().getBoolean("firstPermission", true)) {
            CacheToolsUtil.getInstance().putBoolean("firstPermission", false);
            Intent intent = new Intent(getContext(), PermissionSettingsActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            showToast("请先设置好权限，确保锁定生效。");
            startActivity(intent);
            return;
        }
        if (!checkAllPermissions()) return;
        String myPassword = CacheToolsUtil.getInstance().getString("myPassword", "null");
        if ("null".equals(myPassword)) {
            showToast("请先设置密码");
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        } else {
            // Checked again without a dialog; checkAllPermissions has already covered the overlay
            // permission.
            if (!PermissionManager.isGranted(getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) return;
            int selectHour = hourLayoutManager.getPickedPosition();
            int selectMinute = minuteLayoutManager.getPickedPosition();
            int selectSecond = secondLayoutManager.getPickedPosition();
            if (selectHour == 0 && selectMinute == 0 && selectSecond == 0) {
                showToastResource(R.string.home_timer_duration_cannot_be_zero);
            } else {
                if (CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock", false)) {
                    showToast("请先关闭全天锁");
                } else {
                    int tempLockTimes = CacheToolsUtil.getInstance().getInt("TempLockTimes", 0);
                    // TempLockTimes counts successful starts. Non-VIP users are blocked once it
                    // exceeds GDTUtils.ksgap, and it is incremented only after a start.
                    if (!isVip && tempLockTimes > GDTUtils.ksgap) {
                        // 弹出升级VIP提示界面
                        new VipDialogs.ToPayDialog(getContext())
                                .setTrialEndMode()
                                .show();
                        OpenInstall.reportEffectPoint("trialEnd", 1);
                        return;
                    }
                    if (CacheToolsUtil.getInstance().getBoolean("openTheKidLauncher", false)) {
                        CacheToolsUtil.getInstance().putBoolean("openTheKidLauncher", false);
                    }
                    temporaryLockActive = true;
                    refreshStartButton();
                    CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", true);
                    minuteText.setVisibility(View.VISIBLE);
                    hourText.setVisibility(View.VISIBLE);
                    secondText.setVisibility(View.VISIBLE);
                    temporaryHourList.setVisibility(View.GONE);
                    temporaryMinuteList.setVisibility(View.GONE);
                    temporarySecondList.setVisibility(View.GONE);

                    startTemporaryLockCountdown();
                    GDTUtils.getInstance(getActivity()).
                            loadInterPopRandom(getActivity(), GDTUtils.randomcp);
                    int cacheTempLockStartsTimes = tempLockTimes + 1;
                    CacheToolsUtil.getInstance().putInt("TempLockTimes", cacheTempLockStartsTimes);
                    // Same event naming as the all-day lock: suffix 2–9 or "n" for one reporter, 2
                    // or "n" for OpenInstall.
                    UmengUtils.invokeUM(getContext(), "startTempLock" + (cacheTempLockStartsTimes > 1 ?
                            (cacheTempLockStartsTimes < 10 ? cacheTempLockStartsTimes : "n") : ""));
                    OpenInstall.reportEffectPoint("startTempLock" + (cacheTempLockStartsTimes > 1 ? cacheTempLockStartsTimes < 3 ? cacheTempLockStartsTimes : "n" : ""), 1);
                    OpenInstall.reportEffectPoint("event_activition", 1);
                }
            }
        }
    }

    /**
     * Stops the service and shows the pickers at the last reported remainder, pinning those
     * values. Example: stopping at 0:12:40 leaves the pickers at 0/12/40. Starting again without
     * moving them skips the start dialog and history save.
     */
    private void stopTemporaryLock() {
        Intent intent = new Intent(appContext, TemporaryRunningService.class);
        appContext.stopService(intent);

        temporaryLockActive = false;
        CacheToolsUtil.getInstance().putBoolean("openTheTemporarilyUnlock", false);
        refreshStartButton();
        minuteText.setVisibility(View.GONE);
        hourText.setVisibility(View.GONE);
        secondText.setVisibility(View.GONE);
        temporaryHourList.setVisibility(View.VISIBLE);
        temporaryMinuteList.setVisibility(View.VISIBLE);
        temporarySecondList.setVisibility(View.VISIBLE);

        pickedHour = countdownHours;
        pickedMinute = countdownMinutes;
        pickedSecond = countdownSeconds;
        hourLayoutManager.setPickedPosition((int) countdownHours);
        minuteLayoutManager.setPickedPosition((int) countdownMinutes);
        secondLayoutManager.setPickedPosition((int) countdownSeconds);
    }

    /**
     * Counts four conditions, so the result is 0 to 4: self-start flag unset, no usage access, no
     * overlay, no battery-optimization exemption. Accessibility is not counted.
     */
    private int countMissingPermissions() {
        int count = 0;

        if (!CacheToolsUtil.getInstance().getBoolean("selfStartsPermission", false)) {
            count++;
        }

        if (!hasUsageStatsPermission()) {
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
     * Checks in a fixed order and stops at the first failure, showing its dialog: self-start flag,
     * usage access, overlay, accessibility (first time only), then the vendor popup check. The
     * battery-optimization request is fired without affecting the result.
     */
    private boolean checkAllPermissions() {
        if (!CacheToolsUtil.getInstance().getBoolean("selfStartsPermission", false)) {
            if (MobileInfoUtils.getMobileType().equals("HUAWEI") && firstHuaweiPrompt) {
                if (huaweiSelfStartDialog == null) {
                    huaweiSelfStartDialog = new BaseDialog.Builder<>(getContext())
                            .setContentView(R.layout.self_starting_custom_dialog)
                            .setAnimStyle(AnimAction.ANIM_SCALE)
                            .setOnClickListener(R.id.btn_self_starting_dialog_custom_later, (dialog, view) -> dialog.dismiss())
                            .setOnClickListener(R.id.btn_self_starting_dialog_custom_ok, (dialog, view) -> onSelfStartSystemManagerClick(dialog, view)).create();
                }
                if (huaweiSelfStartDialog != null) {
                    huaweiSelfStartDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                    huaweiSelfStartDialog.show();
                }
                firstHuaweiPrompt = false;
            } else {
                new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.self_starting_custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_self_starting_dialog_custom_later, (dialog, view) -> dialog.dismiss())
                        .setOnClickListener(R.id.btn_self_starting_dialog_custom_ok, (dialog, view) -> onSelfStartSettingsClick(dialog, view)).show();

            }
            // The self-start flag is set by the dialogs' OK handlers, not verified. Pressing OK
            // once makes this check pass from then on.
            return false;
        }

        if (!checkUsageAccessPermission()) return false;

        if (!checkOverlayPermission()) return false;

        if (!checkAccessibilityPermission()) return false;

        requestBatteryOptimization();

        // Only on devices whose type equals this string, ignoring case; the dialog is built once
        // and reused.
        if ("Xiaomi".equalsIgnoreCase(MobileInfoUtils.getMobileType()) &&
                !checkXiaomiPopupPermission()) {
            if (xiaomiPermissionDialog == null) {
                xiaomiPermissionDialog = new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.allows_show_view_custom_dialog)
                        .setAnimStyle(AnimAction.ANIM_SCALE)
                        .setOnClickListener(R.id.btn_allows_show_dialog_custom_ok, (dialog, view) ->
                                openAppDetails(dialog, view))
                        .create();
            }
            if (xiaomiPermissionDialog != null) {
                xiaomiPermissionDialog.setAnimStyle(AnimAction.ANIM_SCALE);
                xiaomiPermissionDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Starts an asynchronous request; the outcome arrives only in the callback toasts.
     */
    private void requestBatteryOptimization() {
        if (!PermissionManager.isGranted(getContext(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            PermissionManager.with(this)
                    .permission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                showToast(
                                        "被永久拒绝授权，请手动授予权限");
                                PermissionManager.startPermissionActivity(getActivity(), permissions);
                            } else {
                                showToast("获取权限失败");
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                showToast(
                                        getString(R.string.get_ignore_battery_optimizations));
                            }
                        }
                    });

        }
    }

    // 开启了限时或可用名单但权限不全时，关闭对应开关
    private void resetPermissionFlags() {
        if (CacheToolsUtil.getInstance().getBoolean("turnOnTheAppTimeLimitMark", false) && !checkAllPermissions()) {
            CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", false);
        }
        if (CacheToolsUtil.getInstance().getBoolean("availableUseListEnable", false) && !checkAllPermissions()) {
            CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", false);
        }
    }

    // 读取缓存中的禁用应用，取前三个显示
    private void loadProhibitedApps() {
        // The "null" sentinel means nothing is saved. Nothing is posted then, and
        // prohibitedUseList keeps its previous value.
        String cachedList = CacheToolsUtil.getInstance().getString("prohibitedUseList", "null");
        if (!"null".equals(cachedList)) {
            Type listType = new TypeToken<List<AppCacheBean>>() {
            }.getType();
            // Filled into a fresh list that replaces the adapter's list on the main thread, so
            // repeated resumes do not duplicate entries.
            final List<AppBean> loadedItems = new ArrayList<>();
            prohibitedUseList = gson.fromJson(cachedList, listType);
            if (!prohibitedUseList.isEmpty()) {
                // Loads at most three entries, the first three of the saved list.
                for (int i = 0; i < Math.min(prohibitedUseList.size(), 3); i++) {
                    try {
                        // A package that is no longer installed throws NameNotFoundException and
                        // is shown with the uninstall icon.
                        if (packageManager.getApplicationIcon(prohibitedUseList.get(i).getPackageName()) != null) {
                            loadedItems.add(new AppBean(prohibitedUseList.get(i).getAppName(),
                                    packageManager.getApplicationIcon(prohibitedUseList.get(i).getPackageName()),
                                    prohibitedUseList.get(i).getPackageName()));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        loadedItems.add(new AppBean(prohibitedUseList.get(i).getAppName(),
                                getDrawable(R.mipmap.uninstall_icon), prohibitedUseList.get(i).getPackageName()));
                    }
                }
                if (pendingRemoveList != null && !pendingRemoveList.isEmpty()) {
                    prohibitedUseList.removeAll(pendingRemoveList);
                    String json = gson.toJson(prohibitedUseList);
                    CacheToolsUtil.getInstance().putString("prohibitedUseList", json);
                    pendingRemoveList.clear();
                }
            }
            uiHandler.post(() -> {
                prohibitedAppItems.clear();
                prohibitedAppItems.addAll(loadedItems);
                appInfoAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Runs on a worker thread. The list swap is posted inside loadProhibitedApps before message 2
     * is sent, so the queue applies the new list first and then the tile and visibility update.
     */
    private void loadAppsAndRefresh() {
        loadProhibitedApps();
        Message message = Message.obtain();
        message.what = 2;
        uiHandler.sendMessage(message);
    }

    /**
     * Replaces every day except the selected one with a copy of the selected day's ranges, across
     * all days held by the manager.
     */
    private void syncTimeRangesToAllDays(BaseDialog dialog) {
        for (int i = 0; i < timeRangeManager.getAllTimeRanges().size(); i++) {
            if (i != selectedDay) {
                timeRangeManager.clearTimeRanges(i);
                timeRangeManager.addTimeRanges(i, timeRangeManager.getTimeRanges(selectedDay));
            }
        }
        refreshTimeRangeList(selectedDay);
        ToastUtils.show(R.string.home_all_day_sync_success);
    }

    private void openAppDetails(BaseDialog dialog, View view) {
        openAppDetailsSettings(getContext());
        dialog.dismiss();
    }

    /**
     * Opens this app's system details page; FLAG_ACTIVITY_NEW_TASK allows starting it from any
     * context.
     */
    private void openAppDetailsSettings(Context context) {
        Intent app = new Intent();
        app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        app.setData(uri);
        context.startActivity(app);
    }

    /**
     * Opens the self-start screen through MobileInfoUtils and records the permission as granted
     * without verifying it.
     */
    private void onSelfStartSettingsClick(BaseDialog dialog, View view) {
        MobileInfoUtils mIU = new MobileInfoUtils();
        mIU.jumpStartInterface(getContext());
        CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
        dialog.dismiss();
    }

    /**
     * Starts the kid launcher service, sets its flag, then bumps kidZoneStartTimes and reports it
     * with the same suffix scheme as the locks.
     */
    private void startKidLauncher() {
        KidLauncherService.launchService(appContext);
        CacheToolsUtil.getInstance().putBoolean("openTheKidLauncher", true);
        final int startTimes = CacheToolsUtil.getInstance().getInt("kidZoneStartTimes", 0) + 1;
        CacheToolsUtil.getInstance().putInt("kidZoneStartTimes", startTimes);
        UmengUtils.invokeUM(getContext(), "kidZoneStart" +
                (startTimes > 1 ? (startTimes < 10 ? startTimes : "n") : ""));
        OpenInstall.reportEffectPoint("kidZoneStart" +
                (startTimes > 1 ? (startTimes < 3 ? startTimes : "n") : ""), 1);
        OpenInstall.reportEffectPoint("event_activition", 1);
    }

    private void openUsageAccessSettings(BaseDialog dialog, Button button) {
        Intent usageAccess = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(usageAccess);
        dialog.dismiss();
    }

    private void onSelfStartSystemManagerClick(BaseDialog dialog, View view) {
        openSystemManagerSettings();
        CacheToolsUtil.getInstance().putBoolean("selfStartsPermission", true);
        dialog.dismiss();
    }

    /**
     * Restarts TemporaryRunningService: stops any running instance, saves a non-empty record under
     * recordCountdown, starts the service and saves a short label under timeOutNow.
     */
    private void startTemporaryRunningService(String recordCountdown) {
        Log.i("HomeFragment", "开启临时锁服务");
        if (ServiceUtil.isServiceRunning(TemporaryRunningService.class.getName(), appContext)) {
            Intent intent = new Intent(getAttachActivity().getApplicationContext(), TemporaryRunningService.class);
            appContext.stopService(intent);
        }
        if (!"".equals(recordCountdown)) {
            CacheToolsUtil.getInstance().putString("recordCountdown", recordCountdown);
        }
        TemporaryRunningService.startService(appContext);
        final String[] split = recordCountdown.split("/");
        // 1/30/0 gives "1时30分钟", 0/30/0 gives "30分钟", 0/0/45 gives "45秒" and 2/0/0 gives "2时". A
        // record such as 1/0/20 matches no branch and keeps the previous countdownDisplayText.
        if (Integer.parseInt(split[0]) > 0 && Integer.parseInt(split[1]) > 0) {
            countdownDisplayText = Integer.parseInt(split[0]) + "时" + Integer.parseInt(split[1]) + "分钟";
        } else if (Integer.parseInt(split[1]) > 0 && Integer.parseInt(split[0]) < 1) {
            countdownDisplayText = Integer.parseInt(split[1]) + "分钟";
        } else if (Integer.parseInt(split[0]) < 1 && Integer.parseInt(split[1]) < 1 && Integer.parseInt(split[2]) > 0) {
            countdownDisplayText = Integer.parseInt(split[2]) + "秒";
        } else if (Integer.parseInt(split[0]) > 0 && Integer.parseInt(split[1]) < 1 && Integer.parseInt(split[2]) < 1) {
            countdownDisplayText = Integer.parseInt(split[0]) + "时";
        }
        CacheToolsUtil.getInstance().putString("timeOutNow", countdownDisplayText);

    }

    private int roundToInt(float value) {
        if (value > 0) {
            return (int) ((value * 10 + 5.0f) / 10);
        } else if (value < 0) {
            return (int) ((value * 10 - 5.0f) / 10);
        } else {
            return 0;
        }
    }

    private void openAccessibilitySettings(BaseDialog dialog, View view) {
        dialog.dismiss();
        Intent accessibility = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(accessibility);
    }

    /**
     * These static helpers let the listener classes in this package reach private members and
     * methods.
     */
    public static void startTemporaryLockFor(HomeFragment fragment) {
        fragment.startTemporaryLock();
    }

    public static boolean isVipFor(HomeFragment fragment) {
        return fragment.isVip;
    }

    public static void startKidLauncherFor(HomeFragment fragment) {
        fragment.startKidLauncher();
    }

    public static AppTimeRangeManager getTimeRangeManager(HomeFragment fragment) {
        return fragment.timeRangeManager;
    }

    public static int getSelectedDay(HomeFragment fragment) {
        return fragment.selectedDay;
    }

    public static void refreshTimeRangeListFor(HomeFragment fragment, int day) {
        fragment.refreshTimeRangeList(day);
    }
}

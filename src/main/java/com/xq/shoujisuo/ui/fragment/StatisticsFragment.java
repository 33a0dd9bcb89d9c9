/*
 * Shows how long each app was on screen yesterday, today or over the past seven days, using
 * UsageStatsManager. onResume fetches the PackageManager and application context once, then
 * refreshData checks usage access: without it a dialog leads to the system settings; with it the
 * adapter is cleared, loading is shown and a worker thread starts. The thread builds a fresh
 * appInfoList under loadLock through loadUsageStats (query, filter, convert to AppInfoBean, merge,
 * sort) and posts it to handler, which installs it in the adapter on the thread that owns the
 * handler. dateType, set by the three buttons, steers the query window, merging and the item-click
 * text.
 */
package com.xq.shoujisuo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.shape.view.ShapeButton;
import com.xq.shoujisuo.R;
import app.ui.StatusLayoutOwner;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.app.TitleBarFragment;
import app.bean.AppInfoBean;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.adapter.UseStatisticsListAdapter;
import com.xq.shoujisuo.widget.StatusLayout;

import com.hjq.base.action.AnimAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class StatisticsFragment extends TitleBarFragment<HomeActivity>
        implements BaseAdapter.OnItemClickListener, StatusLayoutOwner {

    /**
     * 统计范围：0 昨天，1 今天，2 过去七天
     */
    private int dateType = 1;
    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    private ShapeButton yesterdayButton;
    private ShapeButton todayButton;
    private ShapeButton lastWeekButton;
    private RecyclerView recyclerView;
    private AppCompatTextView useTimeView;
    private UseStatisticsListAdapter adapter;
    private StatusLayout statusLayout;

    /**
     * Replaced with a new list at the start of each background load; the adapter first receives
     * the empty list created in onResume, and later the list delivered through handler.
     */
    private ArrayList<AppInfoBean> appInfoList; //手机上app的集合
    /**
     * Serialises loads so one thread finishes filling appInfoList before another thread replaces
     * the field.
     */
    private final Object loadLock = new Object();
    private Context appContext;
    private PackageManager packageManager;  //包管理器，对app的管理，手机上所有的app
    private List<UsageStats> usageStatsList;    //系统获取的使用记录
    /**
     * Local midnight of the chosen day as "yyyy.MM.dd HH:mm:ss"; set only for dateType 0 and 1,
     * while seven-day beans carry "dateMark=2" instead.
     */
    private String date_text;


    @Override
    public int getLayoutId() {
        return R.layout.statistics_fragment;
    }

    /**
     * Uses the default time zone; the single space between date and time is what getDateOrHour
     * splits on.
     */
    private String formatTime(@NonNull long timeStamp) {
        SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return format.format(new Date(timeStamp));
    }
    @Override
    public void initView() {
        yesterdayButton = findViewById(R.id.btn_statistics_yesterday);
        todayButton = findViewById(R.id.btn_statistics_today);
        lastWeekButton = findViewById(R.id.btn_statistics_last_week);
        recyclerView = findViewById(R.id.rv_statistics_list);
        statusLayout = findViewById(R.id.sl_statistics_status);
        useTimeView = findViewById(R.id.tv_statistics_use_time);
    }

    @Override
    public void initData() {
        // Matches the default dateType of 1, so the first tap on the today button only scrolls
        // instead of reloading.
        todayButton.setSelected(true);
        setOnClickListener(yesterdayButton, todayButton, lastWeekButton);
    }

    /**
     * Runs on every onResume, so coming back from the settings screen after granting access
     * re-checks and loads.
     */
    private void refreshData() {
        if(!hasUsageAccess())                                //检测使用记录权限
        {
            useTimeView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The key listener returns false, so key events are not consumed by the dialog.
            new BaseDialog.Builder<>(getContext())
                    .setContentView(R.layout.custom_dialog)
                    .setAnimStyle(AnimAction.ANIM_SCALE)
                    .setOnClickListener(R.id.btn_dialog_custom_ok, (BaseDialog.OnClickListener<Button>) (dialog,button) -> openUsageAccessSettings(dialog,button))     //去授权
                    .setOnKeyListener((dialog, event) -> false)
                    .show();

        }
        else{
            // Built once and bound to the RecyclerView; later refreshes only clear and replace its
            // data.
            if (adapter == null) {
                adapter = new UseStatisticsListAdapter(getContext());
                adapter.setData(appInfoList);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
            }
            if(adapter.getData()!=null)
            {
                adapter.clearData();
            }
            showLoading();
            // Work runs off the main thread; results come back through handler, whose
            // handleMessage hides the loading status.
            new Thread(()->loadInBackground()).start();     //获取数据放在子线程中处理，返回后再在主线程中刷新
            useTimeView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the no-argument constructor while the fragment is constructed, so it is bound
     * to that thread's Looper; it ignores msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            adapter.setData((ArrayList<AppInfoBean>) msg.obj);
            adapter.notifyDataSetChanged();     //更新数据
            hideStatus();                            //刷新
        }
    };


    /**
     * 得到ms当天时间00:00的时间戳
     * */
    public long getZeroHourTimestamp(long ms) {
        // Subtracts the time elapsed since local midnight, using the raw offset only, so daylight
        // saving is not applied. Example at UTC+8 (offset 28,800,000): ms = 36,000,000 gives
        // (36,000,000 + 28,800,000) % 86,400,000 = 64,800,000, returning -28,800,000, which is
        // 00:00 local.
        return ms - (ms + TimeZone.getDefault().getRawOffset()) % (1000 * 60 * 60 * 24);
    }

    /**
     * 获取使用最久的app
     * */
    private void loadUsageStats(PackageManager packageManager) {
        //UsageStatsManager对象用于获取设备使用统计

        UsageStatsManager usageStatsManager = (UsageStatsManager)appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        //获取app使用状态
        if(dateType==0) {
            //当前时间，取昨天，得到昨天零点时间戳
            long thisDayLong = getZeroHourTimestamp(System.currentTimeMillis() - 60 * 60 * 24 * 1000);
            //得到昨天一天的数据
            usageStatsList = filterUsageStats(usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, thisDayLong, thisDayLong + 60 * 60 * 24 * 1000 - 1000), thisDayLong);
            // Yesterday's window runs from its midnight to one second before the next midnight.
            date_text = formatTime(thisDayLong);
        }
        else if(dateType==1){
            //当前时间，得到今天零点时间戳
            long thisDayLong = getZeroHourTimestamp(System.currentTimeMillis());
            //得到今天的零点到当前时间的数据
            usageStatsList = filterUsageStats(usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, thisDayLong, System.currentTimeMillis()), thisDayLong);
            // For today the window ends at the current time, but filterUsageStats still applies
            // the one-day upper bound.
            date_text = formatTime(thisDayLong);
        }
        else if(dateType==2){
            //当前时间，得到七天前的零点时间戳
            long sevenDayLong = getZeroHourTimestamp(System.currentTimeMillis() - 60 * 60 * 24 * 1000 * 6);
            //得到从七天前到现在的数据
            usageStatsList = filterUsageStats(usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, sevenDayLong,System.currentTimeMillis()), sevenDayLong);

        }


        //（Q）及以上版本使用api获取,使用getTotalTimeVisible()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For dateType 2 the window starts at the local midnight six days back, covering today
            // plus six earlier days, and date_text keeps its previous value. Each stat becomes a
            // bean only if it was visible for more than 1000 ms, is neither the home launcher nor
            // this app, and its package resolves.
            for (UsageStats usageStats : usageStatsList) {
                ApplicationInfo info = null;
                //阈值1 ：使用超过1s
                if (usageStats.getTotalTimeVisible() > 1000) {
                     //阈值2：使用的不是home应用
                     if((!getLauncherPackageName().equals(usageStats.getPackageName()))&&
                            (!appContext.getPackageName().equals(usageStats.getPackageName()))){

                         // A package that cannot be resolved leaves info null, so that stat is
                         // skipped.
                         try {
                             info = packageManager.getApplicationInfo(usageStats.getPackageName(),
                                     PackageManager.GET_META_DATA);
                         } catch (PackageManager.NameNotFoundException e) {
                             e.printStackTrace();
                         }
                         if(info != null){
                             long useLongDuration = usageStats.getTotalTimeVisible();
                             String date = formatTime(usageStats.getLastTimeStamp());
                             String date_time = getDateOrHour(date, false);
                             // temp is the hour of the last use plus one and closes a one-hour
                             // range when use started in the same hour: last used at 14:35 after
                             // 10 minutes gives "14时 - 15时", while start 13:50 and end 14:35 gives
                             // "13时 - 14时".
                             int temp = Integer.parseInt(date_time.substring(0, 2)) + 1;


                             // Arguments in order: label, icon, a short duration ("< 1 min" under
                             // 60,000 ms, otherwise formatDuration), date text, a usage sentence
                             // of the form "<label>: <hour range> 共使用 <duration>", and the raw
                             // milliseconds used for sorting and merging.
                             appInfoList.add(new AppInfoBean(packageManager.getApplicationLabel(info).toString(),
                                     packageManager.getApplicationIcon(info), useLongDuration < 60000 ? "< 1 min" : formatDuration(useLongDuration),
                                     dateType==2?"dateMark=2":date_text,
                                     packageManager.getApplicationLabel(info).toString() +
                                             ": " +
                                             (getDateOrHour(formatTime(usageStats.getLastTimeStamp() - useLongDuration), false).equals(getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false)) ?
                                                     getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false) +
                                                             " - " + (temp < 10 ? "0" + temp + "时" : temp + "时") :
                                                     getDateOrHour(formatTime(usageStats.getLastTimeStamp() - useLongDuration), false) +
                                                             " - " +
                                                             getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false))
                                             +
                                             " 共使用" +
                                             (useLongDuration < 60000 ? "小于 1 min" : formatUseDuration(formatDuration(useLongDuration))) +
                                             "",useLongDuration
                             ));
                         }
                     }
                }

            }
        }
        //（29）以下版本使用相同的api获取，使用getTotalTimeInForeground()

        else {
            // Same conversion as above, but before Android Q it reads getTotalTimeInForeground.
            for (UsageStats usageStats : usageStatsList) {
                ApplicationInfo info = null;
                if (usageStats.getTotalTimeInForeground() > 1000 ) {
                    if((!getLauncherPackageName().equals(usageStats.getPackageName()))&&
                            (!appContext.getPackageName().equals(usageStats.getPackageName()))){
                        try {
                            info = packageManager.getApplicationInfo(usageStats.getPackageName(),
                                    PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            // An unresolved package is only logged here, and the stat is skipped.
                            Log.w("StatisticsFragment", "应用未找到: " + usageStats.getPackageName());
                        }
                        if (info != null) {
                            String date = formatTime(usageStats.getLastTimeStamp());
                            long useLongDuration = usageStats.getTotalTimeInForeground();
                            String date_time = getDateOrHour(date, false);
                            // Here temp holds the hour itself, and the +1 is applied inline, so
                            // the range text matches the Q branch.
                            int temp = Integer.parseInt(date_time.substring(0, 2));


                            appInfoList.add(new AppInfoBean(packageManager.getApplicationLabel(info).toString(),
                                    packageManager.getApplicationIcon(info), useLongDuration < 60000 ? "< 1 min" : formatDuration(useLongDuration),
                                    dateType==2?"dateMark=2":date_text,
                                    packageManager.getApplicationLabel(info).toString() +
                                            ": " +
                                            (getDateOrHour(formatTime(usageStats.getLastTimeStamp() - useLongDuration), false).equals(getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false)) ?
                                                    getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false) + " - " + (temp + 1 < 10 ? "0" + (temp + 1) + "时" : temp + 1 + "时") :
                                                    getDateOrHour(formatTime(usageStats.getLastTimeStamp() - useLongDuration), false) + " - " + getDateOrHour(formatTime(usageStats.getLastTimeStamp()), false)
                                            )
                                            +
                                            " 共使用" +
                                            (useLongDuration < 60000 ? "小于 1 min" : formatUseDuration(formatDuration(useLongDuration))) +
                                            "",useLongDuration
                            ));
                        }
                    }
                }
            }
        }
        if (appInfoList != null) {
            // For multi-day or yesterday ranges the query can return several entries for one
            // package, one per interval bucket, so rows are combined by app name; today's list is
            // left as is.
            if(dateType!=1)
                mergeSameApps();
            // Sorts by raw milliseconds, longest first.
            Collections.sort(appInfoList, (o1, o2) -> (int)(o2.getUseLongDuration()-o1.getUseLongDuration()));
        }
    }


    private String getLauncherPackageName() {
        // 通过 Intent 获取系统默认的 Launcher 包名
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        // Returns an empty string when no home activity resolves; then no package matches and none
        // is excluded as the launcher.
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : "";
    }

    /**
     * Keeps stats last used strictly after the start time with foreground time above zero; for
     * dateType 0 and 1, the last use must also fall before start + 86,399,000 ms. This filter
     * reads getTotalTimeInForeground on every SDK level.
     */
    private List<UsageStats> filterUsageStats(List<UsageStats> usageStatsList, long thisDayLong) {
        List<UsageStats> filterStats = new ArrayList<>();
        Log.i("getLongUsedApps", " " + thisDayLong);
        for (UsageStats usageStats : usageStatsList) {


            // 如果是过去七天的，直接记入，不按日期划分
            if(dateType==2){
                if (usageStats.getLastTimeUsed() > thisDayLong &&
                        usageStats.getTotalTimeInForeground()>0) {
                    filterStats.add(usageStats);
                }
            }
            else{
                if (usageStats.getLastTimeUsed() > thisDayLong &&
                        usageStats.getLastTimeUsed() < thisDayLong + 60 * 60 * 24 * 1000 - 1000
                        &&  usageStats.getTotalTimeInForeground()>0) {
                    filterStats.add(usageStats);
                }
            }


        }

        return filterStats;
    }


    /**
     * 获取年月日或小时，false获取小时，true获取年月日
     * */
    private String getDateOrHour(String time_conversion, boolean check_date){
        String[] date_time = time_conversion.split(" ");
        // Expects a "date time" string: true returns the date part, false returns the first two
        // digits of the time plus "时", e.g. "…14:35:07" gives "14时".
        return check_date == true ? date_time[0] : date_time[1].substring(0, 2)+"时";
    }

    /**
     * 格式化输出app使用时间
     * */
    private String formatUseDuration(String app_time_conversion){
        // Turns formatDuration output into words, dropping the seconds: "05:12" becomes "5分钟" and
        // "01:02:03" becomes "1小时2分钟"; any other shape, such as "< 1 min", gives an empty string.
        String[] appTimeArray = app_time_conversion.split(":");
        return appTimeArray.length == 2 ? Integer.parseInt(appTimeArray[0])+"分钟"  :
                appTimeArray.length == 3 ? Integer.parseInt(appTimeArray[0])+"小时" + Integer.parseInt(appTimeArray[1])+"分钟"
                             :"";
    }

    /**
     * 合并同名app的使用时长
     * */
    private void mergeSameApps(){
        // Rebuilds the list by scanning for the first entry with the same label, so it takes
        // quadratic time and joins different packages that share a label; the kept entry keeps its
        // own date and usage sentence.
        ArrayList<AppInfoBean> tempList = new ArrayList<>(appInfoList);
        appInfoList.clear();
        boolean flag = false;
        int which = 0;
        for(AppInfoBean item : tempList){
            if(appInfoList.size() == 0){
                appInfoList.add(item);
                continue;
            }
            for(int i = 0; i < appInfoList.size(); i ++){
                if(item.getAppName().equals(appInfoList.get(i).getAppName())){
                    flag = true;
                    which = i;
                    break;
                } else {
                    flag = false;
                }
            }
            if(flag){
                // Adds the milliseconds, then rebuilds the short text so that "< 1 min" can turn
                // into a real duration once the sum reaches 60,000 ms.
                appInfoList.get(which).setUseLongDuration(appInfoList.get(which).getUseLongDuration() + item.getUseLongDuration());
                appInfoList.get(which).setUseDuration(appInfoList.get(which).getUseLongDuration() < 60000 ?
                        "< 1 min" : formatDuration(appInfoList.get(which).getUseLongDuration()));
            }else{
                appInfoList.add(item);
            }
        }
    }

    /**
     * 将毫秒时长转为时:分:秒文本
     * */
    private String formatDuration(@NonNull long time) {

        // At or above 86,399,000 ms, whole days are folded into the hours: 90,061,000 ms is 1 day,
        // 1 h, 1 min, 1 s, giving "25:01:01".
        if(time >= 1000*60*60*24-1000) {

            Integer ss = 1000;
            Integer mi = ss * 60;
            Integer hh = mi * 60;
            Integer dd = hh * 24;

            Long day = time / dd;
            Long hour = (time - day * dd) / hh;
            Long minute = (time - day * dd - hour * hh) / mi;
            Long second = (time - day * dd - hour * hh - minute * mi) / ss;

            StringBuffer sb = new StringBuffer();
            if (day > 0) {
                hour = hour + day * 24;
            }
            sb.append(hour < 10 ? "0" + hour + ":" : hour + ":");
            sb.append(minute < 10 ? "0" + minute + ":" : minute + ":");
            sb.append(second < 10 ? "0" + second : second);
            return sb.toString();
        }
        else{
            // Below the threshold the duration is formatted as a GMT time of day, so no offset
            // shifts it, and a leading "00:" is removed: 125,000 ms gives "00:02:05", then
            // "02:05".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            String formattedTime = sdf.format(new Date(time));
            return "00:".equals(formattedTime.substring(0,3)) ?  formattedTime.substring(3) : formattedTime;
        }
    }


    /**
     * 检测使用权限
     * */
    private boolean hasUsageAccess(){
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getContext().getSystemService(
                Context.USAGE_STATS_SERVICE);
        // Queries everything since the epoch; a null or empty result is taken as missing access,
        // so a device with no recorded usage also gets the dialog.
        List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, ts);
        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
            return false;
        }
        return true;
    }

    private void loadInBackground(){
        ArrayList<AppInfoBean> result;
        // The list is captured inside the lock, so the message carries the list this thread filled
        // even if a later load replaces the field.
        synchronized (loadLock) {
            appInfoList = new ArrayList<>();
            loadUsageStats(packageManager);
            result = appInfoList;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = result;
        handler.sendMessage(message);
    }



    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the parent's setting.
        return !super.isStatusBarEnabled();
    }

    private void openUsageAccessSettings(BaseDialog dialog, Button button) {
        /**
         * 打开使用情况访问权限
         */
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // After the user leaves settings, onResume runs refreshData again and repeats the access
        // check.
        startActivity(intent);
        dialog.dismiss();
    }

    @SingleClick
    @Override
    public void onClick(@NonNull View view) {
        // Tapping the already selected button only scrolls to the top; a different button updates
        // the selection, sets dateType and reloads.
        if (view == yesterdayButton) {
            if (!yesterdayButton.isSelected()) {
                yesterdayButton.setSelected(true);
                todayButton.setSelected(false);
                lastWeekButton.setSelected(false);
                dateType = 0;
                refreshData();
            } else {
                recyclerView.scrollToPosition(0);
            }
        } else if (view == todayButton) {
            if (!todayButton.isSelected()) {
                yesterdayButton.setSelected(false);
                todayButton.setSelected(true);
                lastWeekButton.setSelected(false);
                dateType = 1;
                refreshData();
            } else {
                recyclerView.scrollToPosition(0);
            }
        } else if (view == lastWeekButton) {
            if (!lastWeekButton.isSelected()) {
                yesterdayButton.setSelected(false);
                todayButton.setSelected(false);
                lastWeekButton.setSelected(true);
                dateType = 2;
                refreshData();
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // packageManager works as a first-run flag: context, lists and manager are fetched once
        // and kept across resumes.
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
            appContext = getContext().getApplicationContext();
            appInfoList = new ArrayList<>();
            usageStatsList = new ArrayList<>();
        }
        refreshData();
    }



    @SingleClick
    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {

        // For today the toast shows the stored usage sentence; for yesterday, the date part of
        // date_text plus the duration in words; for the seven-day range, "过去七天" plus the duration.
        // Rows marked "< 1 min" get the fixed "小于 1 分钟" wording, because formatUseDuration cannot
        // parse that text.
        if(recyclerView == this.recyclerView){
            if (dateType == 1) {
                showToast(((AppInfoBean) adapter.getData().get(position)).getUsage());
            } else {
                if(dateType == 0){
                    if("< 1 min".equals(((AppInfoBean) adapter.getData().get(position)).getUseDuration()))
                        showToast(((AppInfoBean) adapter.getData().get(position)).getAppName() + ": " +
                                (getDateOrHour(((AppInfoBean) adapter.getData().get(position)).getDate(), true) + "共使用 小于 1 分钟"));
                    else
                        showToast(((AppInfoBean) adapter.getData().get(position)).getAppName() + ": " +
                                (getDateOrHour(((AppInfoBean) adapter.getData().get(position)).getDate(), true) + "共使用 ") +
                                formatUseDuration(((AppInfoBean) adapter.getData().get(position)).getUseDuration()));
                }
                else{
                    if("< 1 min".equals(((AppInfoBean) adapter.getData().get(position)).getUseDuration()))
                        showToast(((AppInfoBean) adapter.getData().get(position)).getAppName() + ": " +
                                (("过去七天") + "共使用 小于 1 分钟"));
                    else
                        showToast(((AppInfoBean) adapter.getData().get(position)).getAppName() + ": " +
                                ("过去七天") + "共使用 " +
                                formatUseDuration(((AppInfoBean) adapter.getData().get(position)).getUseDuration()));
                }
            }
        }
    }
}

/*
 * Lets the user pick an installed app and set or edit its usage limit: a duration in minutes, the
 * weekdays it applies to and a daily time range. In list mode a worker thread loads the installed
 * apps, then a main-thread handler refreshes the grid and dismisses the loading state, and a
 * search bar filters the same data into a second grid. Tapping an app opens the limit card, filled
 * either with defaults or with that app's saved record. Saving goes through CacheToolsUtil: the
 * record is stored as a JSON string list under the package name, the package is added to the
 * "appLimitTimeList" JSON list, and its minutes go into the "recordTimeMap" JSON map. Deleting
 * takes the package out of that list and map. Edit mode, chosen by the intent, skips loading and
 * opens the card for one package directly.
 */
package com.xq.shoujisuo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.GetPinyinUtils;
import com.xq.shoujisuo.widget.StatusLayout;

import app.ui.StatusLayoutOwner;
import com.xq.shoujisuo.aop.SingleClick;
import app.bean.AppBean;
import app.ui.dialog.ChooseTimeDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SetTimePeriodDialog;
import app.ui.dialog.TimeDialogs;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 应用限时设置页面，可以设置具体的限制时间
 */
public final class AppSetTimeLimitActivity extends AppActivity
        implements BaseAdapter.OnItemClickListener, StatusLayoutOwner {

    private TitleBar titleBar;
    private StatusLayout statusLayout;
    private RecyclerView appRecycler;
    private CardView limitCard;
    private AppCompatImageView appIcon, deleteIcon;
    private AppCompatTextView appNameText,
            durationText,
            periodText,
            timeText,
            cancelButton,
            saveButton;

    private LinearLayout searchLayout;
    private AppCompatEditText searchEdit;
    private RecyclerView searchRecycler;
    private RelativeLayout emptyView;

    private PackageManager packageManager;
    /**
     * Shared by every read and write of the cached JSON; it is created in initAdapters, so it is
     * null until initData has run.
     */
    private Gson gson;
    /**
     * userApps backs the main grid and searchResults the search grid; systemApps is read only by
     * searchApps, for exact-name matches.
     */
    private List<AppBean> userApps, systemApps, searchResults;
    private AppInfoAdapter appAdapter, searchAdapter;

    /**
     * Index of the tapped item within the adapter that fromSearch names. It stays -1 in edit mode,
     * and the save branch uses that to tell the two modes apart.
     */
    private int selectedPosition = -1;
    /**
     * Package whose limit the card shows. It comes from the intent in edit mode or from the tapped
     * item, and it is the key for saving and deleting.
     */
    private String selectedPackage;
    /**
     * uninstalled is set only when the edited package has no icon in PackageManager; it makes the
     * delete button show the removed-app dialog.
     */
    private boolean editMode = false, fromSearch = false, uninstalled = false;

    /**
     * 包含英文字母的正则规则
     */
    private String letterPattern = ".*[a-zA-Z]+.*";

    /**
     * 供监听器访问页面成员的静态方法
     */
    public static AppInfoAdapter getAppAdapter(AppSetTimeLimitActivity activity) {
        return activity.appAdapter;
    }

    /**
     * Like the other static accessors here, this hands a private member to the handler or to the
     * picker listener classes in this package, which hold the activity and write their results
     * back through these calls.
     */
    public static TitleBar getTitleBar(AppSetTimeLimitActivity activity) {
        return activity.titleBar;
    }

    public static AppCompatTextView getDurationText(AppSetTimeLimitActivity activity) {
        return activity.durationText;
    }

    public static AppCompatTextView getPeriodText(AppSetTimeLimitActivity activity) {
        return activity.periodText;
    }

    /**
     * Lets WeekPickerListener turn day numbers into labels through the private getWeekName.
     */
    public static String getWeekLabel(AppSetTimeLimitActivity activity, int date) {
        return activity.getWeekName(date);
    }

    public static AppCompatTextView getTimeText(AppSetTimeLimitActivity activity) {
        return activity.timeText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_set_time_limit_activity;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_app_set_time_limit);//标题栏
        statusLayout = findViewById(R.id.sl_time_limit);//状态页
        appRecycler = findViewById(R.id.rv_all_app);//应用列表
        limitCard = findViewById(R.id.cv_app_setting_time_limit);//限时卡片
        appIcon = findViewById(R.id.iv_app_limit_icon);//应用图标
        appNameText = findViewById(R.id.tv_app_limit_name);//应用名称
        deleteIcon = findViewById(R.id.iv_app_limit_delete);//删除图标
        durationText = findViewById(R.id.tv_app_limit_duration);//时长
        periodText = findViewById(R.id.tv_app_limit_period);//星期
        timeText = findViewById(R.id.tv_app_limit_time);//时间
        cancelButton = findViewById(R.id.tv_app_limit_cancel);//取消
        saveButton = findViewById(R.id.tv_app_limit_save);//保存

        searchLayout = findViewById(R.id.ll_app_time_limit_search);//搜索栏
        searchEdit = findViewById(R.id.ed_app_limit_time_search_text);
        searchRecycler = findViewById(R.id.rv_app_limit_time_search_result);
        emptyView = findViewById(R.id.rl_app_limit_time_search_result_null);
        // onClick tells these six views apart by identity, so each branch there compares against
        // one of these fields.
        setOnClickListener(deleteIcon, durationText, periodText,
                timeText, cancelButton, saveButton);
    }

    @Override
    public void initData() {
        // This must run first, because restoreEditState reads the saved record through gson and
        // the icon through packageManager, and both are created here.
        initAdapters();//适配器初始化

        // In list mode mainHandler dismisses this loading state once the apps are loaded; in edit
        // mode restoreEditState hides the status layout instead.
        showLoading();
        restoreEditState();
        if (!editMode) {
            // loadAppsAndNotify reports completion through mainHandler. Edit mode needs neither
            // the app list nor the search watcher, so both are skipped.
            new Thread(() -> loadAppsAndNotify()).start();
            addSearchWatcher();
        }
    }

    /**
     * 读取是否处于编辑模式，编辑模式下直接显示该应用已保存的限时配置
     */
    private void restoreEditState() {
        // The keys "editMark" and "packageName" are the ones start writes.
        editMode = getIntent().getBooleanExtra("editMark", false);
        if (editMode) {
            statusLayout.setVisibility(View.GONE);
            titleBar.setTitle(R.string.apply_card_nd_title_sub);
            titleBar.setRightIcon(null);
            limitCard.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            selectedPackage = getIntent().getStringExtra("packageName");
            // An empty package name skips filling the card. The record is a four-item list of
            // name, minutes as digits, period label and time range, for example
            // ["Notes","30","每天","00:00-23:59"], which is the same layout the save button writes.
            if (!"".equals(selectedPackage)) {
                Type limitType = new TypeToken<List<String>>() {
                }.getType();
                String limitApp = CacheToolsUtil.getInstance().getString(selectedPackage);
                List<String> limitData = gson.fromJson(limitApp, limitType);//获取应用的限时配置
                try {
                    appIcon.setImageDrawable(packageManager.getApplicationIcon(selectedPackage));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appIcon.setImageDrawable(getDrawable(R.mipmap.uninstall_icon));
                    uninstalled = true;
                }
                appNameText.setText(limitData.get(0));
                durationText.setText(limitData.get(1) + getString(R.string.home_timer_min));
                periodText.setText(limitData.get(2));
                timeText.setText(limitData.get(3));
            }
        }
    }

    /**
     * 加载本机已安装的应用，分为用户应用和系统应用，封装应用名称、图标和包名
     */
    private void loadInstalledApps() {
        // Runs on a worker thread and collects user apps into a local list. userApps, the
        // adapter's list, is filled on the main thread before the adapter is notified.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // systemApps keeps this label order; user apps are sorted again below with a Chinese
        // collator.
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));
        List<AppBean> loadedApps = new ArrayList<>();
        for (ApplicationInfo ai : apps) {
            // FLAG_SYSTEM clear marks a user-installed app. This app's own package is left out, so
            // it never appears in the grid.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(ai.packageName, PackageManager.GET_META_DATA);
                    if (!getPackageName().equals(ai.packageName)) {
                        loadedApps.add(//添加用户安装的应用
                                new AppBean((String) packageManager.getApplicationLabel(appInfo),
                                        packageManager.getApplicationIcon(appInfo), appInfo.packageName));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (!((String) ai.loadLabel(packageManager)).contains("com")
                    || !((String) ai.loadLabel(packageManager)).contains("Android")
                    || ai.loadLabel(packageManager).length() < 10) {
                systemApps.add(
                        new AppBean((String) packageManager.getApplicationLabel(ai),
                                packageManager.getApplicationIcon(ai), ai.packageName));
            } else {
                continue;
            }
        }
        // Collator for Locale.CHINESE orders names by that locale's collation rules instead of by
        // raw char codes, which is what String.compareTo would use.
        Collections.sort(loadedApps, (o1, o2) -> {
            String name1 = o1.getAppName();
            String name2 = o2.getAppName();
            return Collator.getInstance(Locale.CHINESE).compare(name1, name2);
        });
        mainHandler.post(() -> userApps.addAll(loadedApps));
    }

    /**
     * 添加搜索框文字监听，文字变化后执行搜索
     */
    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased with the default locale before searching. fuzzyMatch
                // uppercases it again, but the pinyin-initial check and the system-app check
                // compare the lowercased text as it is.
                runSearch(AppSetTimeLimitActivity.this, s.toString().toLowerCase(Locale.getDefault()));
            }

        });
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }


    /**
     * 获取应用名称中汉字的拼音首字母
     *
     * @param appName 应用名称
     * @return 目标字符串
     */
    private String getFirstLetters(String appName) {
        Log.i("getFirstLetter", " appName " + appName);
        String param = "";
        // split("") yields one-character strings. Only those that GetPinyinUtils.isChinese accepts
        // add their first spelling, and characters it rejects add nothing to the result.
        for (String p : appName.split("")) {
            if (GetPinyinUtils.isChinese(p)) {
                param += GetPinyinUtils.getFirstSpell(p);
            }
        }
        Log.i("getFirstLetter", " result " + param);
        return param;
    }

    /**
     * 模糊匹配：名称包含输入内容，或按顺序包含输入的每个字符
     *
     * @param str   已安装apk的名称
     * @param input 搜索输入字符
     * @return 是否模糊匹配
     */
    private boolean fuzzyMatch(String str, String input) {
        // Spaces are dropped and the input is uppercased, so "w c" becomes "WC". The name is
        // uppercased too, so case does not matter.
        input = input.replace(" ", "");
        input = input.trim();
        input = input.toUpperCase();
        str = str.toUpperCase();
        // A plain substring hit succeeds first. For example, input "ame" becomes "AME", which
        // "CAMERA" contains.
        if (str.contains(input)) {
            return true;
        } else {//否则按顺序逐个字符匹配
            // Otherwise each input character must appear in order. For "CMR" on "CAMERA", C is
            // found at 0, M is found from 1 at 2 and R from 3 at 4, so i reaches 3 and the name
            // matches. For "CAC", the second C has no match from index 2, indexOf returns -1, and
            // the result is false.
            char[] pa = input.toCharArray();
            int i = 0;
            for (int j = 0; i < pa.length && j < str.length(); i++, j++) {
                j = str.indexOf(String.valueOf(pa[i]), j);
                if (j < 0) {
                    return false;
                }
            }
            // The loop can also end because j ran past the end of the name; i is then short of
            // pa.length and the result is false.
            return i >= pa.length;
        }
    }

    private static final String TAG = "AppSetTimeLimitActivity";

    /**
     * 搜索命令
     */
    public static void runSearch(AppSetTimeLimitActivity activity, String data) {
        activity.searchApps(data);
    }

    private void loadAppsAndNotify() {
        loadInstalledApps();
        Message message = Message.obtain();
        message.what = 1;
        // This is sent after loadInstalledApps has posted its addAll runnable to the same handler.
        // The queue therefore runs the addAll first, and message 1 then refreshes a grid that
        // already holds the data.
        mainHandler.sendMessage(message);
    }

    /**
     * 主线程处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 1, sent when loading ends, is handled. It refreshes the main grid, puts
            // the search icon on the title bar and dismisses the loading state.
            if (msg.what == 1) {
                getAppAdapter(AppSetTimeLimitActivity.this).notifyDataSetChanged();
                getTitleBar(AppSetTimeLimitActivity.this).setRightIcon(R.mipmap.search_icon);
                hideStatus();
            }
        }
    };


    /**
     * 搜索app
     *
     * @param appName APP名称
     */
    private void searchApps(String appName) {
        // Blank input changes nothing, so emptying the search box leaves the previous results and
        // empty view as they were.
        if (!"".equals(appName.trim())) {
            boolean finded = false;
            Set<AppBean> searchSet = new HashSet<>();
            // A user app matches when its pinyin initials contain the text or when fuzzyMatch
            // accepts its name; each hit is copied into a new AppBean.
            for (AppBean info : appAdapter.getData()) {//用户应用
                if (getFirstLetters(info.getAppName()).contains(appName)
                        || fuzzyMatch(info.getAppName(), appName)) {
                    finded = true;
                    searchSet.add(new AppBean(info.getAppName(), info.getAppIcon(), info.getPackageName()));
                }
            }
            for (AppBean info : systemApps) {//系统应用
                // System apps match only when the name equals the search text exactly. That text
                // is already lowercased, so a name containing capitals never matches here.
                if (appName.equals(info.getAppName())) {
                    finded = true;
                    searchSet.add(new AppBean(info.getAppName(), info.getAppIcon(), info.getPackageName()));
                }
            }
            // finded is true exactly when searchSet received at least one item.
            if (!finded) {
                emptyView.setVisibility(View.VISIBLE);
                searchRecycler.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                searchRecycler.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                // searchResults is the list handed to searchAdapter in initAdapters, so its
                // contents are replaced in place rather than the field being reassigned.
                searchResults.clear();
                searchResults.addAll(searchSet);
                searchSet.clear();
            }
        }
    }

    /**
     * 创建适配器
     * 定义一个列表用于存放信息
     * 定义APP图标列表适配器
     * 定义点击事件
     */
    private void initAdapters() {
        packageManager = getContext().getPackageManager();
        gson = new Gson();
        userApps = new ArrayList<>();
        systemApps = new ArrayList<>();
        searchResults = new ArrayList<>();
        appAdapter = new AppInfoAdapter(getContext());
        searchAdapter = new AppInfoAdapter(getContext());
        appRecycler.setLayoutManager(//用于管理RecyclerView中item的摆放
                new GridLayoutManager(getContext(), 5));//一行放置5个应用
        appAdapter.setData(userApps);
        appAdapter.setOnItemClickListener(this);
        appRecycler.setAdapter(appAdapter);
        searchRecycler.setLayoutManager(
                new GridLayoutManager(getContext(), 5));//一行放置5个应用
        searchAdapter.setData(searchResults);
        // Both grids share this activity as click listener; onItemClick tells them apart by the
        // RecyclerView it receives.
        searchAdapter.setOnItemClickListener(this);
        searchRecycler.setAdapter(searchAdapter);
    }

    /**
     * 适配器条目点击事件
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The string "null" is the marker for no stored list, so a missing key gives an empty list
        // instead of going through Gson.
        String limitApp = CacheToolsUtil.getInstance().getString("appLimitTimeList", "null");
        Type limitType = new TypeToken<List<String>>() {
        }.getType();
        List<String> limit_apps;
        if (limitApp.equals("null")) {
            limit_apps = new ArrayList<>();
        } else {
            limit_apps = gson.fromJson(limitApp, limitType);
        }
        // This is kept together with fromSearch so the save button can find the item again in the
        // right adapter.
        selectedPosition = position;
        if (recyclerView == appRecycler) {//所有应用
            selectedPackage = appAdapter.getData().get(position).getPackageName();
            statusLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            titleBar.setTitle(R.string.apply_card_nd_title_sub);
            titleBar.setRightIcon(null);
            limitCard.setVisibility(View.VISIBLE);
            fromSearch = false;
            // An app without a saved limit gets the defaults of 30 minutes, every day and the
            // whole day 00:00-23:59. The delete icon is hidden because there is nothing to remove.
            if (!containsApp(appAdapter.getData().get(selectedPosition).getPackageName(), limit_apps)) {
                deleteIcon.setVisibility(View.GONE);//隐藏删除图标
                appIcon.setImageDrawable(appAdapter.getData().get(position).getAppIcon());
                appNameText.setText(appAdapter.getData().get(position).getAppName());
                durationText.setText("30分钟");//默认时间
                periodText.setText("每天");
                timeText.setText("00:00-23:59");
            } else {
                // The saved record is read back by its package key, and the icon is reloaded from
                // PackageManager rather than taken from the list item.
                String limitApp_ = CacheToolsUtil.getInstance().getString(appAdapter.getData().get(position).getPackageName());
                if (limitApp_ != null) {
                    List<String> limitData = gson.fromJson(limitApp_, limitType);
                    try {
                        appIcon.setImageDrawable(
                                packageManager.getApplicationIcon(appAdapter.getData().get(position).getPackageName()));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    deleteIcon.setVisibility(View.VISIBLE);
                    appNameText.setText(limitData.get(0));
                    durationText.setText(limitData.get(1) + "分钟");
                    periodText.setText(limitData.get(2));
                    timeText.setText(limitData.get(3));
                }
            }
        } else if (recyclerView == searchRecycler) {//搜索应用
            selectedPackage = searchAdapter.getData().get(position).getPackageName();
            statusLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            titleBar.setTitle(R.string.apply_card_nd_title_sub);
            titleBar.setRightIcon(null);
            limitCard.setVisibility(View.VISIBLE);
            fromSearch = true;
            if (!containsApp(searchAdapter.getData().get(selectedPosition).getPackageName(), limit_apps)) {
                deleteIcon.setVisibility(View.GONE);
                appIcon.setImageDrawable(searchAdapter.getData().get(position).getAppIcon());
                appNameText.setText(searchAdapter.getData().get(position).getAppName());
                durationText.setText("30分钟");//默认时间
                periodText.setText("每天");
                timeText.setText("00:00-23:59");
            } else {
                String limitApp_ = CacheToolsUtil.getInstance().getString(searchAdapter.getData().get(position).getPackageName());
                if (limitApp_ != null) {
                    List<String> limitData = gson.fromJson(limitApp_, limitType);
                    try {
                        appIcon.setImageDrawable(packageManager.getApplicationIcon(searchAdapter.getData().get(position).getPackageName()));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    deleteIcon.setVisibility(View.VISIBLE);
                    appNameText.setText(limitData.get(0));
                    durationText.setText(limitData.get(1) + "分钟");
                    periodText.setText(limitData.get(2));
                    timeText.setText(limitData.get(3));
                }
            }
        }
    }

    /**
     * 是否包含该应用
     *
     * @param packageName 包名
     * @param limitApp    已限时应用的包名列表
     * @return 是否包含
     */
    private boolean containsApp(String packageName, List<String> limitApp) {
        // This is a linear scan by equals, and an empty list gives false. packageName is the
        // receiver of equals, so it must not be null.
        for (String str : limitApp) {
            if (packageName.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SingleClick 防止快速重复点击
     */
    @Override
    @SingleClick
    public void onClick(View view) {
        // The label's digits are parsed and turned into the picker's minute index. For example,
        // "30分钟" gives 30 and the index 30/5-1 = 5, and DurationPickerListener maps that index
        // back with (5+1)*5.
        if (view == durationText) {
            String s = durationText.getText().toString();
            new TimeDialogs.TimeDialog(getActivity(), true)
                    .setTitle(getString(R.string.limited_time))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .scrollToMinute(Integer.parseInt(s.replaceAll("[^0-9.]","")) / 5 - 1)
                    .hideHourAndSecond()
                    .hideSecond()
                    .setOnTimeSelectListener(new DurationPickerListener(this))
                    .show();
        } else if (view == periodText) {
            // The current label is passed in as the selected period; WeekPickerListener writes the
            // dialog's result back to the label.
            new SetTimePeriodDialog.PeriodDialog(getActivity())
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .setSelectedPeriod(periodText.getText().toString())
                    .setPeriodListener(new WeekPickerListener(this))
                    .show();
        } else if (view == timeText) {
            // The "HH:MM-HH:MM" label splits into start and end, and ":00" adds a seconds field.
            // For example, "00:00-23:59" becomes 00:00:00 and 23:59:00.
            String[] st = timeText.getText().toString().split("-");
            new ChooseTimeDialog.ChooseTimeBuilder(getContext())
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setTimeRange(st[0] + ":00", st[1] + ":00")
                    .setListener(new TimeRangePickerListener(this))
                    .show();
        } else if (view == cancelButton) {
            // Edit mode has no list to return to, so it closes the page. Otherwise a non-empty
            // search grid is taken to mean the user came from search, and the card gives way to
            // the search view.
            if (editMode) {
                finish();
            } else {
                if (searchAdapter.getItemCount() > 0) {//来自搜索
                    titleBar.setTitle(R.string.app_limit_search);
                    searchLayout.setVisibility(View.VISIBLE);
                    limitCard.setVisibility(View.GONE);
                    titleBar.setRightIcon(null);
                } else {//页面返回列表
                    titleBar.setTitle(R.string.apply_card_nd_title);
                    titleBar.setRightIcon(R.mipmap.search_icon);
                    statusLayout.setVisibility(View.VISIBLE);
                    limitCard.setVisibility(View.GONE);
                }

            }
        } else if (view == saveButton) {
            // selectedPackage is normally set by onItemClick or restoreEditState; if it is still
            // null, it is taken from the adapter the item came from.
            if (selectedPackage == null) {
                if (!fromSearch) {
                    selectedPackage = appAdapter.getData().get(selectedPosition).getPackageName();
                } else {
                    selectedPackage = searchAdapter.getData().get(selectedPosition).getPackageName();
                }
            }
            // A set position means an app was tapped in this session. Edit mode leaves it at -1
            // and takes the else branch, which writes only the record, keyed by selectedPackage.
            if (selectedPosition != -1) {//限制名单
                List<String> limitData = new ArrayList<>();
                limitData.add(appNameText.getText().toString());
                // Only the digits and dots of the duration are kept, so "30分钟" is stored as "30".
                // The four items form the record that restoreEditState and onItemClick read back
                // by index.
                limitData.add(durationText.getText().toString().replaceAll("[^0-9.]",""));
                limitData.add(periodText.getText().toString());
                limitData.add(timeText.getText().toString());
                String limitJson = gson.toJson(limitData);
                if (!fromSearch) {
                    CacheToolsUtil.getInstance().putString(
                            appAdapter.getData().get(selectedPosition).getPackageName(), limitJson);
                } else {
                    CacheToolsUtil.getInstance().putString(
                            searchAdapter.getData().get(selectedPosition).getPackageName(), limitJson);
                }
                String limitApp = CacheToolsUtil.getInstance().
                        getString("appLimitTimeList", "null");
                Type limitType = new AppListTypeToken(this).getType();
                List<String> limit_apps;
                if (limitApp.equals("null")) {
                    limit_apps = new ArrayList<>();
                } else {
                    limit_apps = gson.fromJson(limitApp, limitType);
                }
                // The package is appended only when it is absent, so saving the same app again
                // does not add it a second time.
                if (!fromSearch) {//不是搜索界面，是列表做的应用时间配置
                    if (!containsApp(appAdapter.getData().get(selectedPosition).getPackageName(),
                            limit_apps)) {
                        limit_apps.add(appAdapter.getData().get(selectedPosition).getPackageName());
                    }
                } else {//搜索界面，保存
                    if (!containsApp(searchAdapter.getData().get(selectedPosition).getPackageName(),
                            limit_apps)) {
                        limit_apps.add(searchAdapter.getData().get(selectedPosition).getPackageName());
                    }
                }
                String limit_apps_find = gson.toJson(limit_apps);
                CacheToolsUtil.getInstance().putString("appLimitTimeList", limit_apps_find);
            } else {//编辑模式，直接按包名保存
                List<String> limitData = new ArrayList<>();
                limitData.add(appNameText.getText().toString());
                limitData.add(durationText.getText().toString().replaceAll("[^0-9.]", ""));
                limitData.add(periodText.getText().toString());
                limitData.add(timeText.getText().toString());
                String limitJson = gson.toJson(limitData);
                CacheToolsUtil.getInstance().putString(selectedPackage, limitJson);
            }
            // recordTimeMap maps each saved package to its minutes as digits, for example
            // {"pkg":"30"}. Saving again overwrites that package's value.
            String record_ = CacheToolsUtil.getInstance().getString("recordTimeMap", "null");
            Type recordType = new RecordMapTypeToken(this).getType();
            Map<String, String> record;
            if (record_.equals("null")) {//如果没有
                record = new HashMap<>();
            } else {
                record = gson.fromJson(record_, recordType);
            }
            //记录
            record.put(selectedPackage, durationText.getText().toString().replaceAll("[^0-9.]", ""));
            Log.i("onClick: ", record.toString());
            String record_limit = gson.toJson(record);
            CacheToolsUtil.getInstance().putString("recordTimeMap", record_limit);
            // notFirstLockAppMark defaults to true, so the first save on a fresh cache turns on
            // turnOnTheAppTimeLimitMark and clears the first-time mark. Later saves leave both
            // flags unchanged.
            if (CacheToolsUtil.getInstance().getBoolean("notFirstLockAppMark", true)) {
                CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", true);
                CacheToolsUtil.getInstance().putBoolean("notFirstLockAppMark", false);
            }
            finish();
        } else if (view == deleteIcon) {//删除已安装或者未安装应用的时间限制
            // uninstalled is set only in restoreEditState, so the removed-app dialog can appear
            // only in edit mode.
            if (uninstalled) {//卸载了的
                new MessageDialog.Builder(getContext())
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.del_can_use_tips))
                        .setConfirm(getString(R.string.del_can_use_confirm))
                        .setListener((dialog) -> removeUninstalledLimit(dialog))
                        .show();
            } else {//未卸载的应用，确认后删除时间限制
                new MessageDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setText(R.id.tv_message_message, getString(R.string.are_you_sure))
                        .setListener((dialog) -> removeLimit(dialog))
                        .show();
            }

        }
    }


    /**
     * Runs when the delete dialog is confirmed. It removes selectedPackage from appLimitTimeList
     * and from recordTimeMap, skipping either one whose key holds the "null" marker. It then
     * returns to the app list, or closes the page in edit mode.
     */
    private void removeLimit(BaseDialog dialog) {
        String lockedApps = CacheToolsUtil.getInstance().getString("appLimitTimeList", "null");
        Type lockedType = new TypeToken<List<String>>() {
        }.getType();
        List<String> lockedList;
        if (!"null".equals(lockedApps)) {
            lockedList = gson.fromJson(lockedApps, lockedType);
            // List.remove(Object) drops the first equal entry, and save adds a package only when
            // it is absent, so this takes the package out of the list.
            lockedList.remove(selectedPackage);
            String removeData = gson.toJson(lockedList);
            CacheToolsUtil.getInstance().putString("appLimitTimeList", removeData);
        }
        String recordData = CacheToolsUtil.getInstance().getString("recordTimeMap", "null");
        if (!"null".equals(recordData)) {
            Type recordType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> recordMap = gson.fromJson(recordData, recordType);
            recordMap.remove(selectedPackage);
            String removeData = gson.toJson(recordMap);
            CacheToolsUtil.getInstance().putString("recordTimeMap", removeData);
        }
        if (!editMode) {
            limitCard.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            titleBar.setTitle(R.string.apply_card_nd_title);
            titleBar.setRightIcon(R.mipmap.search_icon);
        } else {
            finish();
        }
    }

    /**
     * Performs the same removal as removeLimit, for a package that is no longer installed, and
     * also logs the app's name under TAG.
     */
    private void removeUninstalledLimit(BaseDialog dialog) {
        Log.i(TAG, "移除已删除应用：" + appNameText.getText());
        String lockedApps = CacheToolsUtil.getInstance().getString("appLimitTimeList", "null");
        Type lockedType = new TypeToken<List<String>>() {
        }.getType();
        List<String> lockedList;
        if (!"null".equals(lockedApps)) {
            lockedList = gson.fromJson(lockedApps, lockedType);
            lockedList.remove(selectedPackage);
            String removeData = gson.toJson(lockedList);
            CacheToolsUtil.getInstance().putString("appLimitTimeList", removeData);
        }
        String recordData = CacheToolsUtil.getInstance().getString("recordTimeMap", "null");
        if (!"null".equals(recordData)) {
            Type recordType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> recordMap = gson.fromJson(recordData, recordType);
            recordMap.remove(selectedPackage);
            String removeData = gson.toJson(recordMap);
            CacheToolsUtil.getInstance().putString("recordTimeMap", removeData);
        }
        if (!editMode) {
            limitCard.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            titleBar.setTitle(R.string.apply_card_nd_title);
            titleBar.setRightIcon(R.mipmap.search_icon);
        } else {
            finish();
        }
    }

    /**
     * 获取星期几
     */
    private String getWeekName(int week) {
        String name = "";
        // 0 maps to 每天 and 1 to 7 map to 周一 through 周日; for example, 3 gives 周三. Any other value
        // leaves the label empty.
        switch (week) {
            case 0:
                name = "每天";
                break;
            case 1:
                name = "周一";
                break;
            case 2:
                name = "周二";
                break;
            case 3:
                name = "周三";
                break;
            case 4:
                name = "周四";
                break;
            case 5:
                name = "周五";
                break;
            case 6:
                name = "周六";
                break;
            case 7:
                name = "周日";
                break;
            default:
        }
        return name;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page from the list or in edit mode. Otherwise it hides the card, or
        // resets the search view when no card is open, then shows the list and consumes the key by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (statusLayout.getVisibility() == View.VISIBLE || editMode) {
                finish();
                return false;
            } else {
                if (limitCard.getVisibility() == View.VISIBLE) {//如果有应用限时卡片
                    limitCard.setVisibility(View.GONE);//隐藏
                } else {
                    searchAdapter.clearData();
                    emptyView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.GONE);
                    // Clearing the text fires the watcher with an empty string, which searchApps
                    // ignores because it is blank.
                    searchEdit.setText("");
                }
                titleBar.setRightIcon(R.mipmap.search_icon);
                titleBar.setTitle(R.string.apply_card_nd_title);//切换
                statusLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending addAll runnable or message 1, so the handler does not touch views
        // after the page is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's back arrow follows the same steps as the back key in onKeyDown.
        if (statusLayout.getVisibility() == View.VISIBLE || editMode) {
            finish();
        } else {
            if (limitCard.getVisibility() == View.VISIBLE) {
                limitCard.setVisibility(View.GONE);
            } else {
                searchAdapter.clearData();
                emptyView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchRecycler.setVisibility(View.GONE);
                searchEdit.setText("");
            }
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_nd_title);
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRightClick(View view) {
        // Clearing first makes the search box start empty; the watcher's call with the empty text
        // is ignored by searchApps.
        searchEdit.setText("");
        statusLayout.setVisibility(View.GONE);
        titleBar.setRightIcon(null);
        searchLayout.setVisibility(View.VISIBLE);
        titleBar.setTitle(R.string.app_limit_search);
    }

    /**
     * 启动页面
     *
     * @param packageName 要编辑的应用包名
     * @param editMark    是否为编辑模式
     */
    public static void start(Context context, String packageName, boolean editMark) {
        Intent intent = new Intent(context, AppSetTimeLimitActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("editMark", editMark);
        // When enableAdvancedMode is set in the cache, the page is kept out of the recent-tasks
        // list.
        if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); //不在最近任务中显示
        }
        context.startActivity(intent);
    }

}

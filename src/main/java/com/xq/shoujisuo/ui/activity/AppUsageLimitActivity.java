/*
 * Lets the user sort installed apps into an allowed grid and a prohibited grid, and saves the
 * prohibited set. initData builds the adapters, then a worker thread reads the saved prohibited
 * list and the installed packages and posts message 1. The handler hands the filled lists to the
 * adapters on the main thread. Tapping an app moves it between the grids, and a search mode finds
 * apps by pinyin initials or fuzzy match. The finish button writes the prohibited apps back to
 * CacheToolsUtil as JSON under "prohibitedUseList".
 */
package com.xq.shoujisuo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fm.openinstall.OpenInstall;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import app.bean.AppBean;
import app.bean.AppCacheBean;
import com.xq.shoujisuo.aop.SingleClick;
import app.ui.StatusLayoutOwner;
import app.ui.dialog.MessageDialog;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.GetPinyinUtils;
import com.xq.shoujisuo.widget.StatusLayout;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AppUsageLimitActivity extends AppActivity
        implements BaseAdapter.OnItemClickListener, StatusLayoutOwner {
    private static final String TAG = "AppUsageLimitActivity";
    /**
     * Backs the allowed grid; its items move to the prohibited grid on tap.
     */
    private AppInfoAdapter canUseAdapter;
    private AppInfoAdapter prohibitedAdapter;
    private AppInfoAdapter searchAdapter;
    /**
     * Filled on the worker thread: non-system apps other than this one, minus any whose name
     * matches a prohibited entry.
     */
    private List<AppBean> canUseApps;
    private List<AppBean> prohibitedApps;
    /**
     * System apps are never shown in the grids; searchApps only uses them for exact-name matches.
     */
    private List<AppBean> systemApps;
    private List<AppBean> searchResults;
    private List<PackageInfo> installedPackages;
    /**
     * Stays null until an entry saved as prohibited is no longer installed while advanced mode is
     * on; it then marks items whose tap asks for confirmation first.
     */
    private List<AppBean> uninstalledApps;
    private PackageManager packageManager;
    private Gson gson;
    private TitleBar titleBar;
    private StatusLayout statusLayout;
    private LinearLayout appUseLayout;
    private RecyclerView prohibitedList;
    private RecyclerView canUseList;
    private LinearLayout searchLayout;
    private AppCompatEditText searchEdit;
    private RecyclerView searchResultList;
    private RelativeLayout searchEmptyLayout;
    private AppCompatTextView finishButton;
    private String letterPattern = ".*[a-zA-Z]+.*";

    /**
     * Runs on the main thread. Message 1 is the only one handled and is posted by loadApps once
     * both lists are filled. It hides the loading status and shows the search icon.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                canUseAdapter.setData(canUseApps);
                prohibitedAdapter.setData(prohibitedApps);
                canUseList.setVisibility(View.VISIBLE);
                prohibitedList.setVisibility(View.VISIBLE);
                titleBar.setRightIcon(R.mipmap.search_icon);
                hideStatus();
            }

        }
    };

    /**
     * Runs on the worker thread and must follow loadProhibitedApps, because the duplicate pass
     * below reads prohibitedApps.
     */
    private void loadInstalledApps(PackageManager packageManager) {
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        // The order from this sort is replaced by sortApps(0) at the end; it only sets the order
        // in which systemApps is filled.
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));

        for (ApplicationInfo info : apps) {
            // Non-system apps are offered for blocking. This app's own package is left out so it
            // cannot block itself.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    if (!getPackageName().equals(info.packageName)) {
                        canUseApps.add(new AppBean((String) packageManager.getApplicationLabel(applicationInfo),
                                packageManager.getApplicationIcon(applicationInfo), applicationInfo.packageName));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // System entries whose label contains both "com" and "Android" and is at least 10
                // characters long are skipped, so they never reach systemApps.
                if (((String) info.loadLabel(packageManager)).contains("com") && ((String) info.loadLabel(packageManager)).contains("Android") && info.loadLabel(packageManager).length() >= 10) {
                    continue;
                }
                systemApps.add(new AppBean((String) packageManager.getApplicationLabel(info),
                        packageManager.getApplicationIcon(info), info.packageName
                ));
            }
        }
        // Apps are matched by display name, not package. Any installed app whose label equals a
        // prohibited entry's label is removed from the allowed list, so it appears only once, in
        // the prohibited grid.
        if (prohibitedApps.size() > 0) {
            List<AppBean> duplicateList = new ArrayList<>();
            Log.i("mProhibitedAppList", "getAppList: " + prohibitedApps.size());
            for (AppBean app : canUseApps) {
                for (AppBean appCache : prohibitedApps) {
                    if (app.getAppName().equals(appCache.getAppName())) {
                        duplicateList.add(app);
                    }
                }
            }
            canUseApps.removeAll(duplicateList);
        }
        sortApps(0);
    }

    /**
     * Builds a string of pinyin initials from the Chinese characters only. split("") gives one
     * string per character, and non-Chinese characters are dropped. For "QQ音乐" only 音 and 乐 add
     * their GetPinyinUtils.getFirstSpell value.
     */
    private String getFirstLetters(String appName) {
        Log.i("getFirstLetter", " appName " + appName);
        String[] name = appName.split("");
        String result = "";
        for (String s : name) {
            if (GetPinyinUtils.isChinese(s)) {
                result = result + GetPinyinUtils.getFirstSpell(s);
            }
        }
        Log.i("getFirstLetter", " result " + result);
        return result;
    }

    // 初始化 Adapter
    private void initAdapters() {
        // The lists are created here, before the worker starts, because loadApps fills them in
        // place.
        packageManager = getContext().getPackageManager();
        gson = new Gson();
        canUseApps = new ArrayList<>();
        prohibitedApps = new ArrayList<>();
        searchResults = new ArrayList<>();
        systemApps = new ArrayList<>();
        //创建适配器
        canUseAdapter = new AppInfoAdapter(getContext());
        //创建适配器
        prohibitedAdapter = new AppInfoAdapter(getContext());
        //创建适配器
        searchAdapter = new AppInfoAdapter(getContext());
        //创建列表布局
        canUseList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        //设置 Item 点击监听
        canUseAdapter.setOnItemClickListener(this);
        // 设置适配器
        canUseList.setAdapter(canUseAdapter);

        // The two main grids use WrapContentGridLayoutManager, which swallows
        // IndexOutOfBoundsException during layout. The search grid uses the plain
        // GridLayoutManager.
        prohibitedList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        //设置 Item 点击监听
        prohibitedAdapter.setOnItemClickListener(this);
        // 设置适配器
        prohibitedList.setAdapter(prohibitedAdapter);

        searchResultList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        //添加数据
        searchAdapter.setData(searchResults);
        //设置 Item 点击监听
        searchAdapter.setOnItemClickListener(this);
        // 设置适配器
        searchResultList.setAdapter(searchAdapter);
    }

    // 加载禁用 App
    private void loadProhibitedApps() {
        // "null" is the default when nothing has been saved yet, and the parse is skipped in that
        // case.
        String prohibitedList = CacheToolsUtil.getInstance().getString("prohibitedUseList", "null");
        Type apps = new TypeToken<List<AppCacheBean>>() {
        }.getType();
        if (!"null".equals(prohibitedList)) {
            List<AppCacheBean> mProhibitedAppList = gson.fromJson(prohibitedList, apps);
            for (int i = 0; i < mProhibitedAppList.size(); i++) {
                try {
                    // getApplicationIcon throws NameNotFoundException when the saved package is no
                    // longer installed. Installed entries are rebuilt with their current icon and
                    // the saved name.
                    if (packageManager.getApplicationIcon(mProhibitedAppList.get(i).getPackageName()) != null) {
                        prohibitedApps.add(
                                new AppBean(mProhibitedAppList.get(i).getAppName(),
                                        packageManager.getApplicationIcon(
                                                mProhibitedAppList.get(i).getPackageName()),
                                        mProhibitedAppList.get(i).getPackageName()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // When advanced mode is off, a missing package is dropped here. The next save
                    // on finish then removes it from the stored list.
                    if (CacheToolsUtil.getInstance().
                            getBoolean("enableAdvancedMode", false)) {
                        prohibitedApps.add(
                                new AppBean(mProhibitedAppList.get(i).getAppName(),
                                        getDrawable(R.mipmap.uninstall_icon),
                                        mProhibitedAppList.get(i).getPackageName()));
                        if (uninstalledApps == null) {
                            uninstalledApps = new ArrayList<>();
                        }
                        uninstalledApps.add(prohibitedApps.get(i));
                    }
                }
            }
        }
    }

    // 搜索应用
    private void addSearchListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased here, while fuzzyMatch uppercases both sides itself.
                searchApps(s.toString().toLowerCase(Locale.getDefault()));
            }
        });
    }

    /**
     * Spaces are removed and both the keyword and appName are uppercased. First tries a
     * plain substring match, then an in-order subsequence match: "QQ音乐" with keyword "q乐" becomes
     * "Q乐", finds Q at 0 and 乐 at 3, and matches.
     */
    private boolean fuzzyMatch(String appName, String keyword) {
        keyword = keyword.replace(" ", "").trim();
        keyword = keyword.toUpperCase();
        appName = appName.toUpperCase();
        // Spaces were stripped from the keyword above, so "q q" still matches "QQ音乐" here as "QQ".
        if (appName.contains(keyword)) {
            return true;
        }
        char[] chars = keyword.toCharArray();
        int flag = 0;
        for (int i = 0, j = 0; i < chars.length; i++) {
            // Each character must appear after the position of the previous match. The first miss
            // returns false, so reaching the end of the loop means every character was found.
            j = appName.indexOf(String.valueOf(chars[i]), j);
            if (j < 0) {
                return false;
            }
            flag++;
            j++;
        }
        return flag >= chars.length;
    }

    @Override
    public void initData() {
        // initAdapters must run first because the worker uses packageManager and the list fields.
        initAdapters();
        showLoading();
        // Package queries run off the main thread. The worker fills lists that the handler then
        // hands to the adapters on the main thread.
        new Thread(this::loadApps).start();
        addSearchListener();
    }

    private void loadApps() {
        // 加载禁用应用
        loadProhibitedApps();
        loadInstalledApps(packageManager);

        Message message = Message.obtain();
        message.what = 1;
        // sendMessage moves the hand-off to the adapters onto the handler's thread.
        handler.sendMessage(message);
    }

    /**
     * Used only for prohibited items whose package is gone. The item is deleted outright rather
     * than moved to the allowed grid.
     */
    private void removeProhibitedItem(int index, BaseDialog dialog) {
        Log.i(TAG, "移除已删除应用：" + prohibitedAdapter.getItem(index).getAppName());
        prohibitedAdapter.removeItem(index);
        canUseList.scrollToPosition(0);
        sortApps(0);
    }

    /**
     * Confirm path for an uninstalled app found through search. It is removed from the prohibited
     * data and from the results, but not added to the allowed grid.
     */
    private void enableSearchItem(int index, BaseDialog dialog) {
        Log.i(TAG, "移除已删除应用：" + searchAdapter.getItem(index).getAppName());
        showToast(searchAdapter.getItem(index).getAppName() + "：状态变更为可用");
        setAppUsable(false, searchAdapter.getItem(index).getAppName());
        searchAdapter.removeItem(index);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_app_limit_title);
        statusLayout = findViewById(R.id.sl_usage_restrictions);
        appUseLayout = findViewById(R.id.ll_app_use);
        prohibitedList = findViewById(R.id.rv_prohibited_list);
        canUseList = findViewById(R.id.rv_can_use_list);
        finishButton = findViewById(R.id.tv_app_usage_finish);
        searchLayout = findViewById(R.id.ll_app_limit_search);
        searchEdit = findViewById(R.id.ed_search_text);
        searchResultList = findViewById(R.id.rv_search_result);
        searchEmptyLayout = findViewById(R.id.rl_search_result_null);
        // Only finishButton is handled in onClick; taps on grid items arrive through onItemClick.
        setOnClickListener(prohibitedList, canUseList, finishButton);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_usage_restrictions_activity;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Serializes prohibitedApps as (name, package) pairs, replacing whatever was stored
        // before.
        if (view == finishButton) {
            List<AppCacheBean> mProhibitedAppList = new ArrayList<>();
            for (int i = 0; i < prohibitedApps.size(); i++) {
                mProhibitedAppList.add(new AppCacheBean(prohibitedApps.get(i).getAppName(), prohibitedApps.get(i).getPackageName()));
            }
            String jsonData = gson.toJson(mProhibitedAppList);
            CacheToolsUtil.getInstance().putString("prohibitedUseList", jsonData);
            OpenInstall.reportEffectPoint("appUsageLimit", 1);
            finish();
            GDTUtils.getInstance(this).loadInterPopRandom(this, GDTUtils.randomcp);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tapped allowed app goes to the head of the prohibited grid. Past 10 items the grid
        // scrolls to the top so the newly added app is visible.
        if (recyclerView == canUseList) {
            prohibitedAdapter.addItem(0, canUseAdapter.getItem(position));
            canUseAdapter.removeItem(position);
            if (prohibitedAdapter.getData().size() > 10) {
                prohibitedList.scrollToPosition(0);
            }
        } else if (recyclerView == prohibitedList) {
            // Uninstalled entries ask for confirmation. Confirming removes them entirely instead
            // of moving them to the allowed grid.
            if (uninstalledApps != null) {
                if (uninstalledApps.contains(prohibitedAdapter.getItem(position))) {
                    new MessageDialog.Builder(getContext())
                            .setTitle(getString(R.string.tips))
                            .setMessage(getString(R.string.del_can_use_tips))
                            .setConfirm(getString(R.string.del_can_use_confirm))
                            .setListener(dialog -> {
                                removeProhibitedItem(position, dialog);
                            })
                            .show();
                } else {
                    canUseAdapter.addItem(0, prohibitedAdapter.getItem(position));
                    prohibitedAdapter.removeItem(position);
                    canUseList.scrollToPosition(0);
                    sortApps(0);
                }
            } else {
                canUseAdapter.addItem(0, prohibitedAdapter.getItem(position));
                prohibitedAdapter.removeItem(position);
                canUseList.scrollToPosition(0);
                sortApps(0);
            }
        } else if (recyclerView == searchResultList) {
            // Search items are new AppBean copies, so membership is checked by app name. A name
            // found in the prohibited data is switched to usable; otherwise it is switched to
            // prohibited.
            if (containsApp(searchAdapter.getItem(position).getAppName(), prohibitedAdapter.getData())) {
                if (uninstalledApps != null) {
                    if (uninstalledApps.contains(searchAdapter.getItem(position))) {
                        new MessageDialog.Builder(getContext())
                                .setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.del_can_use_tips))
                                .setConfirm(getString(R.string.del_can_use_confirm))
                                .setListener(dialog -> {
                                    enableSearchItem(position, dialog);
                                })
                                .show();
                    } else {
                        setAppUsable(false, searchAdapter.getItem(position).getAppName());
                        // The adapter data lists are changed directly here, without add/remove
                        // calls. The notifyDataSetChanged calls at the end redraw both grids.
                        canUseAdapter.getData().add(0, searchAdapter.getItem(position));
                        showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为可用");
                    }
                } else {
                    setAppUsable(false, searchAdapter.getItem(position).getAppName());
                    canUseAdapter.getData().add(0, searchAdapter.getItem(position));
                    showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为可用");
                }
            } else {
                // Blocking from search also leaves search mode: the title is reset, the main
                // layout is shown, and the results and query are cleared.
                setAppUsable(true, searchAdapter.getItem(position).getAppName());
                prohibitedAdapter.getData().add(0, searchAdapter.getItem(position));
                showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为禁用");
                titleBar.setRightIcon(R.mipmap.search_icon);
                titleBar.setTitle(R.string.apply_card_can_use_title);
                statusLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEmptyLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchAdapter.clearData();
                searchEdit.setText("");
                Constant.hideKeyboard(getActivity());
            }
            canUseAdapter.notifyDataSetChanged();
            prohibitedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * forbidden=true removes the named app from the allowed data, false removes it from the
     * prohibited data. The last item with a matching name is chosen. With no match, app stays null
     * and remove(null) changes nothing unless the list holds a null.
     */
    private void setAppUsable(boolean forbidden, String appName) {
        AppBean app = null;
        if (forbidden) {
            List<AppBean> bean = canUseAdapter.getData();
            for (AppBean mAppBean : bean) {
                if (appName.equals(mAppBean.getAppName())) {
                    app = mAppBean;
                }
            }
            canUseAdapter.getData().remove(app);
        } else {
            List<AppBean> bean = prohibitedAdapter.getData();
            for (AppBean mAppBean : bean) {
                if (appName.equals(mAppBean.getAppName())) {
                    app = mAppBean;
                }
            }
            prohibitedAdapter.getData().remove(app);
        }
    }

    private void searchApps(String appName) {
        // A blank query only hides the empty view; the previous results are left in place.
        if (!"".equals(appName.trim())) {
            List<AppBean> bean;
            AppBean app;
            boolean flag = false;
            boolean found;
            Set<AppBean> mWhoopAppList = new HashSet<>();

            bean = canUseAdapter.getData();
            for (AppBean mAppBean : bean) {
                // An app matches if the query appears in its pinyin initials or fuzzy-matches its
                // name. For a query of "yy", a name whose initials contain "yy" matches through
                // the first test.
                if (getFirstLetters(mAppBean.getAppName()).contains(appName) ||
                        fuzzyMatch(mAppBean.getAppName(), appName)) {
                    app = new AppBean(mAppBean.getAppName(), mAppBean.getAppIcon(), mAppBean.getPackageName());
                    mWhoopAppList.add(app);
                    flag = true;
                }
            }
            bean = prohibitedAdapter.getData();
            for (AppBean mAppBean : bean) {
                if (getFirstLetters(mAppBean.getAppName()).contains(appName) ||
                        fuzzyMatch(mAppBean.getAppName(), appName)) {
                    app = new AppBean(mAppBean.getAppName(), mAppBean.getAppIcon(), mAppBean.getPackageName());
                    mWhoopAppList.add(app);
                    flag = true;
                }
            }
            // System apps need an exact match of the whole lowercased query against their name.
            // They are added only if no result already has the same package.
            for (AppBean mAppBean : systemApps) {
                if (appName.equals(mAppBean.getAppName())) {
                    found = false;
                    for (AppBean appCache : mWhoopAppList) {
                        if (appCache.getPackageName().equals(mAppBean.getPackageName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mWhoopAppList.add(new AppBean(mAppBean.getAppName(), mAppBean.getAppIcon(), mAppBean.getPackageName()));
                        flag = true;
                    }
                }
            }
            // flag records whether any of the three passes added a result and decides between the
            // empty view and the result grid.
            if (!flag) {
                searchEmptyLayout.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            } else {
                searchEmptyLayout.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                searchResults.clear();
                searchResults.addAll(mWhoopAppList);
                // Sorts searchResults, since any tag other than 0 selects that list.
                sortApps(1);
                mWhoopAppList.clear();
            }
        } else {
            searchEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compares by app name only, so two different packages with the same label count as the same
     * app.
     */
    private boolean containsApp(String appName, List<AppBean> whoopAppList) {
        for (AppBean appCache : whoopAppList) {
            if (appName.equals(appCache.getAppName())) {
                return true;
            }
        }
        return false;
    }

    private void sortApps(int tag) {
        // Collator for Locale.CHINESE orders names by its Chinese collation rules rather than by
        // raw char codes.
        Collections.sort(tag == 0 ? canUseApps : searchResults, (o1, o2) -> {
            String title1 = o1.getAppName();
            String title2 = o2.getAppName();
            Collator instance = Collator.getInstance(Locale.CHINESE);
            return instance.compare(title1, title2);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible statusLayout means the main grids are showing, so Back closes the screen. In
        // search mode, Back returns to the grids and is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (statusLayout.getVisibility() == View.VISIBLE) {
                finish();
                return false;
            } else {
                titleBar.setRightIcon(R.mipmap.search_icon);
                titleBar.setTitle(R.string.apply_card_st_title);
                statusLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEmptyLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchAdapter.clearData();
                searchEdit.setText("");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued load-complete message so the handler does not reach views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLeftClick(View view) {
        // Same two-way behavior as the Back key: close from the grids, or leave search mode.
        if (statusLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_st_title);
            statusLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEmptyLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchAdapter.clearData();
            searchEdit.setText("");
        }

    }

    @Override
    public void onRightClick(View view) {
        // Enters search mode. The right icon is cleared so it cannot be tapped again until search
        // mode is left.
        statusLayout.setVisibility(View.GONE);
        titleBar.setRightIcon(null);
        searchLayout.setVisibility(View.VISIBLE);
        titleBar.setTitle(R.string.app_limit_search);
    }

    public class WrapContentGridLayoutManager extends GridLayoutManager {

        public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * An IndexOutOfBoundsException thrown during layout is printed, and the layout pass
         * returns instead of crashing the activity.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}

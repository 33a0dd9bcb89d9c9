/*
 * Lets the user sort installed apps into a prohibited grid and an available grid by tapping icons
 * to move them between the two, and saves the available set as JSON in a key-value cache when the
 * finish view is clicked. initView binds the views. initData then builds the lists and adapters,
 * shows loading, and starts a background thread. That thread reads the saved available list, scans
 * installed packages, and posts message 1 so that the handler hands both lists to the adapters on
 * the UI thread. Search mode is opened from the title bar's right icon and matches typed text
 * against names and pinyin initials across both grids and a set of system candidates. Tapping a
 * result moves that app to the other list, while the back key and the left title button close
 * search mode or the activity.
 */
package com.xq.shoujisuo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.GetPinyinUtils;
import com.xq.shoujisuo.widget.StatusLayout;

import app.ui.StatusLayoutOwner;
import app.bean.AppBean;
import app.bean.AppCacheBean;
import app.ui.dialog.MessageDialog;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*控制可用应用*/
public final class AppCanUseActivity extends AppActivity implements BaseAdapter.OnItemClickListener, StatusLayoutOwner {

    /**
     * Tag for the log lines written by the two removal helpers.
     */
    private static final String TAG = "AppCanUseActivity";
    private TitleBar titleBar;
    private StatusLayout statusLayout;
    private RecyclerView prohibitedList;
    private RecyclerView availableList;
    private AppCompatTextView finishView;
    private LinearLayout searchLayout;
    private AppCompatEditText searchInput;
    private RecyclerView searchResultList;
    private RelativeLayout searchEmptyView;
    private AppInfoAdapter prohibitedAdapter;
    private AppInfoAdapter availableAdapter;
    private AppInfoAdapter searchAdapter;
    private List<PackageInfo> packageInfos;
    /**
     * Set in initAdapters and read by both loaders on the background thread.
     */
    private PackageManager packageManager;
    /**
     * Filled on the background thread with installed non-system apps other than this one, minus
     * any whose name is already in the saved available list. It is given to prohibitedAdapter in
     * message 1 and ordered by sortApps(0).
     */
    private List<AppBean> prohibitedApps;
    /**
     * Filled from the cache by loadAvailableApps. onClick reads it back to build the JSON that is
     * saved.
     */
    private List<AppBean> availableApps;
    private List<AppBean> spareApps;
    /**
     * The backing list passed to searchAdapter once in initAdapters. searchApps replaces its
     * contents in place.
     */
    private List<AppBean> searchResults;
    /**
     * System apps with short labels. Search reaches them only by exact name equality, and neither
     * grid lists them.
     */
    private List<AppBean> candidateApps;
    private Gson gson;
    private String letterPattern = ".*[a-zA-Z]+.*";
    //已卸载但未取消的应用，也就是说只存在在白名单列表中，不存在于已安装应用列表中
    private List<AppBean> missingApps;
    /**
     * onDestroy clears this handler's queue, so a message 1 that is still pending when the
     * activity is destroyed is dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 is sent only by loadAppsInBackground, once both lists are filled. The
                // adapters get the lists only here, on the UI thread, so nothing they show is
                // changed off it.
                case 1:
                    //更新数据
                    prohibitedAdapter.setData(prohibitedApps);
                    availableAdapter.setData(availableApps);
                    prohibitedList.setVisibility(View.VISIBLE);
                    availableList.setVisibility(View.VISIBLE);
                    // The search icon appears only once loading is done. onRightClick removes it
                    // again while search mode is open.
                    titleBar.setRightIcon(R.mipmap.search_icon);
                    // Ends the loading state that initData showed.
                    hideStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the background thread after loadAvailableApps, because the de-duplication step at
     * its end needs availableApps already filled.
     */
    private void loadInstalledApps(PackageManager packageManager) {
        List<ApplicationInfo> packageInfoList;
        int flag;
        // From Android 7.0 the flags also ask for packages that are uninstalled but still
        // retained, and for disabled components.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0
            flag = PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_META_DATA;
        } else {
            flag = PackageManager.GET_META_DATA;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //android 11
            if (packageManager.canRequestPackageInstalls()) {
                packageInfoList = packageManager.getInstalledApplications(flag);
            } else {
                //禁用了android 11软件包可见性
                packageInfoList = new ArrayList<>();

                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveinfo : apps) {
                    packageInfoList.add(resolveinfo.activityInfo.applicationInfo);
                }
            }
        } else {
            packageInfoList = packageManager.getInstalledApplications(flag);
        }
        // Orders by display label. prohibitedApps is re-sorted at the end, so this order mainly
        // shows up in candidateApps.
        Collections.sort(packageInfoList, new ApplicationInfo.DisplayNameComparator(packageManager));

        //遍历已安装应用
        Iterator<ApplicationInfo> iterator = packageInfoList.iterator();
        //1.判断当前应用是否带有系统标志
        //2.若当前应用存储在系统目录下
        //默认：普通应用
        boolean isSystem = false;
        while (iterator.hasNext()) {
            ApplicationInfo info = iterator.next();
            // An app counts as system if either system flag is set or its source directory is
            // under /system.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || info.sourceDir.startsWith("/system")) {
                isSystem = true;
            }
            if (isSystem) {
                //是系统应用
                //且满足名称不含com、Android且长度小于10的条件
                //将其添加至候选集
                if (!((String) info.loadLabel(packageManager)).contains("com") && !((String) info.loadLabel(packageManager)).contains("Android") && info.loadLabel(packageManager).length() < 10) {
                    candidateApps.add(new AppBean((String) packageManager.getApplicationLabel(info), packageManager.getApplicationIcon(info), info.packageName));
                }
            } else {
                //非系统应用
                //排除本应用后添加至禁用列表
                try {
                    // The info is fetched again by package name. If the package has disappeared
                    // since it was listed, the NameNotFoundException is printed and the app is
                    // skipped.
                    ApplicationInfo infos = packageManager.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
                    // Skipping this app's own package keeps it out of the prohibited grid.
                    if (!getPackageName().equals(info.packageName)) {
                        prohibitedApps.add(new AppBean((String) packageManager.getApplicationLabel(infos), packageManager.getApplicationIcon(infos), infos.packageName));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The flag is only ever set to true inside the loop, so it has to be reset for each
            // app.
            isSystem = false;
        }

        // Matching is by app name, not package. A prohibited "Maps" is dropped if the saved list
        // has any "Maps". Matches are collected first and removed afterwards, because removing
        // from the list inside a for-each over it would throw ConcurrentModificationException.
        if (availableApps.size() > 0) {
            //移除预置的白名单应用
            List<AppBean> removeList = new ArrayList<>();
            Log.i("mProhibitedAppList", "getAppList: " + availableApps.size());
            for (AppBean appBean : prohibitedApps) {
                for (AppBean availableBean : availableApps) {
                    if (appBean.getAppName().equals(availableBean.getAppName())) {
                        removeList.add(appBean);
                    }
                }
            }
            prohibitedApps.removeAll(removeList);
        }

        // Puts the prohibited list in Chinese collation order before the handler shows it.
        sortApps(0);
    }

    /**
     * True if the first argument contains the second, or if the second's characters occur in the
     * first in order. Both are uppercased; only the second has its spaces removed. Example:
     * ("ABCDE", "ace") becomes "ACE", found at 0, 2 and 4, so true. An empty second argument is
     * always contained, so true.
     */
    private boolean matchesInput(String input, String string) {
        string = string.replace(" ", "").trim().toUpperCase();
        input = input.toUpperCase();
        //直接相等或者包含
        if (input.contains(string)) {
            return true;
        }
        char[] strings = string.toCharArray();
        int count = 0;
        int index = 0;
        for (int i = 0; i < strings.length; i++) {
            // When the first argument runs out before every character is found, count stays short
            // and the result is false.
            if (index >= input.length()) {
                break;
            }
            // Each character is searched only after the previous match, so order matters. ("ABC",
            // "ca") becomes "CA": C is found at 2, A is not found from 3 on, so the result is
            // false.
            int idx = input.indexOf(String.valueOf(strings[i]), index);
            if (idx >= 0) {
                index = idx + 1;
                count++;
            } else {
                break;
            }
        }
        return count >= strings.length;
    }

    private String getFirstLetters(String appName) {
        Log.i("getFirstLetter", " appName " + appName);
        String result = "";
        // split("") yields one string per character. Only Chinese characters add an initial, so
        // Latin letters and digits in the name contribute nothing.
        String[] appNames = appName.split("");
        for (String s : appNames) {
            if (GetPinyinUtils.isChinese(s)) {
                result += GetPinyinUtils.getFirstSpell(s);
            }
        }
        Log.i("getFirstLetter", " result " + result);
        return result;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void initData() {
        initAdapters();

        //加载禁用列表
        showLoading();
        new Thread(this::loadAppsInBackground).start();

        bindSearchWatcher();
    }

    /**
     * 作用：初始化适配器与绑定数据源
     * 同时声明GSON
     */
    private void initAdapters() {
        // Every list is created here, before the loader thread can touch it.
        packageManager = getContext().getPackageManager();
        gson = new Gson();

        prohibitedApps = new ArrayList<>();
        availableApps = new ArrayList<>();
        spareApps = new ArrayList<>();
        searchResults = new ArrayList<>();
        candidateApps = new ArrayList<>();
        prohibitedAdapter = new AppInfoAdapter(getContext());
        availableAdapter = new AppInfoAdapter(getContext());
        searchAdapter = new AppInfoAdapter(getContext());
        // Both grids show five columns through the exception-catching manager below. The search
        // grid uses a plain GridLayoutManager.
        prohibitedList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        prohibitedAdapter.setOnItemClickListener(this);
        prohibitedList.setAdapter(prohibitedAdapter);

        availableList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        availableAdapter.setOnItemClickListener(this);
        availableList.setAdapter(availableAdapter);

        searchResultList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // searchAdapter keeps this list instance. Later searches refill it instead of calling
        // setData again.
        searchAdapter.setData(searchResults);
        searchAdapter.setOnItemClickListener(this);
        searchResultList.setAdapter(searchAdapter);
    }

    /**
     * 作用：读取可用列表中的应用并渲染
     */
    private void loadAvailableApps() {
        // The default "[]" stands for nothing saved, and in that case parsing is skipped.
        String availableList = CacheToolsUtil.getInstance().getString("availableUseList", "[]");
        Type type = new TypeToken<List<AppCacheBean>>() {
        }.getType();
        if (!"[]".equals(availableList)) {
            List<AppCacheBean> cacheBeanList = gson.fromJson(availableList, type);
            for (int i = 0; i < cacheBeanList.size(); i++) {
                try {
                    // getApplicationIcon throws NameNotFoundException for a package that is not
                    // installed, and that is how a saved app that is no longer installed is found.
                    Drawable drawable = packageManager.getApplicationIcon(cacheBeanList.get(i).getPackageName());
                    if (drawable != null) {
                        availableApps.add(new AppBean(cacheBeanList.get(i).getAppName(), packageManager.getApplicationIcon(cacheBeanList.get(i).getPackageName()), cacheBeanList.get(i).getPackageName()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // In advanced mode, a saved app that is no longer installed stays in the list
                    // with the uninstall icon and is recorded in missingApps, so tapping it asks
                    // for confirmation. Otherwise it is left out, and the next save on finish no
                    // longer includes it.
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        availableApps.add(new AppBean(cacheBeanList.get(i).getAppName(), getDrawable(R.mipmap.uninstall_icon), cacheBeanList.get(i).getPackageName()));
                        if (missingApps == null) {
                            missingApps = new ArrayList<>();
                        }
                        missingApps.add(availableApps.get(i));
                    }
                }
            }
        }
    }

    /**
     * 绑定搜索输入框监听
     */
    private void bindSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale before searching.
                searchApps(s.toString().toLowerCase(Locale.getDefault()));
            }
        });
    }

    /**
     * 异步加载可用应用与待选应用
     */
    private void loadAppsInBackground() {
        // The available list is loaded first, because loadInstalledApps removes its names from the
        // prohibited list.
        loadAvailableApps();
        loadInstalledApps(packageManager);
        //得到message对象
        Message obtain = Message.obtain();
        // Matches case 1 in the handler, which pushes both lists to the adapters.
        obtain.what = 1;  //刷新列表
        handler.sendMessage(obtain);//发送消息
    }

    /**
     * 作用：列表点击事件
     * 可用列表中移除已删除应用
     *
     * @param position 可用应用下标
     * @param dialog   既有弹窗
     */
    private void removeAvailableApp(int position, BaseDialog dialog) {
        Log.i(TAG, "\u53ef\u7528\u5217\u8868\u79fb\u9664\u5df2\u5220\u9664\u5e94\u7528\uff1a" + availableAdapter.getItem(position).getAppName());
        availableAdapter.removeItem(position);
        prohibitedList.scrollToPosition(0);
        sortApps(0);
    }

    /**
     * 作用：列表点击事件
     * 可用列表搜索中移除已删除应用
     *
     * @param position 搜索结果下标
     * @param dialog   既有弹窗
     */
    private void removeSearchResultApp(int position, BaseDialog dialog) {
        Log.i(TAG, "\u53ef\u7528\u5217\u8868\u79fb\u9664\u5df2\u5220\u9664\u5e94\u7528\uff1a" + searchAdapter.getItem(position).getAppName());
        showToast(searchAdapter.getItem(position).getAppName() + "\uff1a\u72b6\u6001\u53d8\u66f4\u4e3a\u7981\u7528");
        removeAppByName(false, searchAdapter.getItem(position).getAppName());
        searchAdapter.removeItem(position);
    }

    /**
     * 作用：移除应用
     */
    private void removeAppByName(boolean isProhibited, String appName) {
        AppBean toRemoveAppBean = null;
        if (isProhibited) {
            for (AppBean appBean : prohibitedAdapter.getData()) {
                if (appName.equals(appBean.getAppName())) {
                    toRemoveAppBean = appBean;
                }
            }
            prohibitedAdapter.getData().remove(toRemoveAppBean);
        } else {
            for (AppBean appBean : availableAdapter.getData()) {
                if (appName.equals(appBean.getAppName())) {
                    toRemoveAppBean = appBean;
                }
            }

            availableAdapter.getData().remove(toRemoveAppBean);
        }

    }

    /**
     * 按名称或拼音首字母搜索应用
     *
     * @param appName 搜索关键字
     */
    private void searchApps(String appName) {
        // A blank query only hides the empty view, and the search grid keeps whatever it showed
        // before.
        if ("".equals(appName.trim())) {
            searchEmptyView.setVisibility(View.GONE);
        } else {
            Set<AppBean> result = new HashSet<>();
            boolean haveResult = false;
            //从禁用列表中搜索
            for (AppBean appBean : prohibitedAdapter.getData()) {
                // An entry matches when its pinyin initials contain the query or matchesInput
                // accepts it. For example, the query "ce" matches "Camera" because C and E occur
                // in that order.
                if (getFirstLetters(appBean.getAppName()).contains(appName) || matchesInput(appBean.getAppName(), appName)) {
                    result.add(new AppBean(appBean.getAppName(), appBean.getAppIcon(), appBean.getPackageName()));
                    haveResult = true;
                }
            }
            //从可用列表中搜索
            for (AppBean appBean : availableAdapter.getData()) {
                if (getFirstLetters(appBean.getAppName()).contains(appName) || matchesInput(appBean.getAppName(), appName)) {
                    result.add(new AppBean(appBean.getAppName(), appBean.getAppIcon(), appBean.getPackageName()));
                    haveResult = true;
                }
            }
            //从其他应用中搜索
            for (AppBean appBean : candidateApps) {
                // Candidates need exact, case-sensitive equality with the query, which arrives
                // lowercased, and they are skipped when a result with the same package is already
                // present.
                if (appName.equals(appBean.getAppName())) {
                    boolean isContains = false;
                    for (AppBean appBean1 : result) {
                        if (appBean1.getPackageName().equals(appBean.getPackageName())) {
                            isContains = true;
                        }
                    }
                    if (!isContains) {
                        result.add(new AppBean(appBean.getAppName(), appBean.getAppIcon(), appBean.getPackageName()));
                        haveResult = true;
                    }
                }
            }
            if (!haveResult) {
                searchEmptyView.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            } else {
                searchEmptyView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                searchResults.clear();
                searchResults.addAll(result);
                // Type 1 sorts searchResults, so the grid shows the new results in collation
                // order.
                sortApps(1);
                result.clear();
            }
        }
    }

    /**
     * 该列表中是否已存在该应用
     */
    private boolean containsAppNamed(String appName, List<AppBean> appBeans) {
        boolean result = false;
        for (AppBean appBean : appBeans) {
            if (appName.equals(appBean.getAppName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 作用：列表排序
     */
    private void sortApps(int type) {
        // Type 0 sorts prohibitedApps and any other value sorts searchResults. Names compare by
        // Chinese collation, with a collator fetched on each comparison.
        List<AppBean> appBeans = type == 0 ? prohibitedApps : searchResults;
        Collections.sort(appBeans, (o1, o2) -> {
            String name1 = o1.getAppName();
            String name2 = o2.getAppName();
            Collator collator = Collator.getInstance(java.util.Locale.CHINESE);
            return collator.compare(name1, name2);
        });
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView == prohibitedList) {
            //白名单添加可用应用（可用应用）
            //从prohibitedAdapter移除prohibitedAdapter[position]，将数据添加至availableAdapter
            availableAdapter.addItem(0, (AppBean) prohibitedAdapter.getItem(position));
            prohibitedAdapter.removeItem(position);
            if (availableAdapter.getData().size() > 10) {
                availableList.scrollToPosition(0);
            }
        } else if (recyclerView == availableList) {
            // missingApps stays null unless advanced mode kept an app that is no longer installed,
            // so in that case every tap moves the app directly.
            if (missingApps != null) {
                boolean isMissingApp = missingApps.contains(availableAdapter.getItem(position));
                if (isMissingApp) {
                    new MessageDialog.Builder(getContext())
                            .setTitle(getString(R.string.tips))
                            .setMessage(getString(R.string.del_can_use_tips))
                            .setConfirm(getString(R.string.del_can_use_confirm))
                            .setListener(dialog -> {
                                removeAvailableApp(position, dialog);
                            }).show();
                } else {
                    //禁用应用（可用应用）
                    prohibitedAdapter.addItem(0, (AppBean) availableAdapter.getItem(position));
                    availableAdapter.removeItem(position);
                    prohibitedList.scrollToPosition(0);
                    sortApps(0);
                }
            } else {
                //禁用应用（可用应用）
                prohibitedAdapter.addItem(0, (AppBean) availableAdapter.getItem(position));
                availableAdapter.removeItem(position);
                prohibitedList.scrollToPosition(0);
                sortApps(0);
            }
        } else if (recyclerView == searchResultList) {
            // If an app with this name is in the available grid, the result is made prohibited.
            // Otherwise it is made available.
            boolean isContains = containsAppNamed(searchAdapter.getItem(position).getAppName(), availableAdapter.getData());
            if (isContains) {
                if (missingApps != null) {
                    boolean isMissingApp = missingApps.contains(searchAdapter.getItem(position));
                    if (isMissingApp) {
                        new MessageDialog.Builder(getContext())
                                .setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.del_can_use_tips))
                                .setConfirm(getString(R.string.del_can_use_confirm))
                                .setListener(dialog -> {
                                    removeSearchResultApp(position, dialog);
                                }).show();
                    } else {
                        //移除可用应用，将其添加至禁用应用的列表
                        removeAppByName(false, searchAdapter.getItem(position).getAppName());
                        // Writes straight into the adapter's data. The notify calls at the end of
                        // this branch refresh both grids.
                        prohibitedAdapter.getData().add(0, searchAdapter.getItem(position));
                        showToast(searchAdapter.getItem(position).getAppName() + "\uff1a\u72b6\u6001\u53d8\u66f4\u4e3a\u7981\u7528");
                    }
                } else {
                    //移除可用应用，将其添加至禁用应用的列表
                    removeAppByName(false, searchAdapter.getItem(position).getAppName());
                    prohibitedAdapter.getData().add(0, searchAdapter.getItem(position));
                    showToast(searchAdapter.getItem(position).getAppName() + "\uff1a\u72b6\u6001\u53d8\u66f4\u4e3a\u7981\u7528");
                }

            } else {
                //移除禁用应用，将其添加至可用应用的列表
                removeAppByName(true, searchAdapter.getItem(position).getAppName());

                availableAdapter.getData().add(0, searchAdapter.getItem(position));
                showToast(searchAdapter.getItem(position).getAppName() + "\uff1a\u72b6\u6001\u53d8\u66f4\u4e3a\u53ef\u7528");
                // Making an app available also closes search mode, with the same steps as the back
                // key.
                titleBar.setRightIcon(R.mipmap.search_icon);
                titleBar.setTitle(R.string.apply_card_can_use_title);
                statusLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEmptyView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchAdapter.clearData();
                searchInput.setText("");

                // Hides the soft keyboard left open by the search input.
                Constant.hideKeyboard(getActivity());
            }
            prohibitedAdapter.notifyDataSetChanged();
            availableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_app_can_use_limit_title);
        statusLayout = findViewById(R.id.sl_app_can_use_restrictions);
        prohibitedList = findViewById(R.id.rv_app_can_use_prohibited_list);
        availableList = findViewById(R.id.rv_app_can_use_available_list);
        finishView = findViewById(R.id.tv_app_can_use_finish);
        searchLayout = findViewById(R.id.ll_app_can_use_limit_search);
        searchInput = findViewById(R.id.ed_app_can_use_search_text);
        searchResultList = findViewById(R.id.rv_app_can_use_search_result);
        searchEmptyView = findViewById(R.id.rl_app_can_use_search_result_null);
        // Clicks on these three views go to onClick, which acts only on finishView.
        setOnClickListener(availableList, prohibitedList, finishView);
    }

    @Override
    public void onClick(View view) {
        if (view == finishView) {
            // Saves the name and package of each entry in availableApps, under the same key that
            // loadAvailableApps reads.
            List<AppCacheBean> cacheBeanList = new ArrayList<>();
            for (int i = 0; i < availableApps.size(); i++) {
                cacheBeanList.add(new AppCacheBean(availableApps.get(i).getAppName(), availableApps.get(i).getPackageName()));
            }
            String availableList = gson.toJson(cacheBeanList);
            CacheToolsUtil.getInstance().putString("availableUseList", availableList);
            // Only the first save turns on "availableUseListEnable" and clears
            // "firstWhiteListMark", so later saves leave the enable flag unchanged.
            if (CacheToolsUtil.getInstance().getBoolean("firstWhiteListMark", true)) {
                CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", true);
                CacheToolsUtil.getInstance().putBoolean("firstWhiteListMark", false);
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending load message, so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            // A visible status layout means search mode is closed, so back closes the activity.
            // Otherwise back closes search mode and the key event is consumed.
            if (statusLayout.getVisibility() == View.VISIBLE) {
                finish();
                return false;
            }
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_can_use_title);
            statusLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchAdapter.clearData();
            searchInput.setText("");
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onLeftClick(View view) {
        // The same split as the back key: close the activity, or leave search mode and clear its
        // input and results.
        if (statusLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_can_use_title);
            statusLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchAdapter.clearData();
            searchInput.setText("");
        }
    }

    @Override
    public void onRightClick(View view) {
        // Opens search mode. The right icon is removed until search mode closes and the icon is
        // set again.
        statusLayout.setVisibility(View.GONE);
        titleBar.setRightIcon(null);
        searchLayout.setVisibility(View.VISIBLE);
        titleBar.setTitle(R.string.app_limit_search);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_can_use_activity;
    }

    /**
     * A grid manager for the two main grids that catches IndexOutOfBoundsException during layout
     * and prints it, so the exception does not propagate.
     */
    public class WrapContentGridLayoutManager extends GridLayoutManager {
        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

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

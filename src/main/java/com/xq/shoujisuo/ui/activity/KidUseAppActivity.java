/*
 * Lets the user pick which installed apps belong to a saved list stored under the cache key
 * kidLauncherUseList, using two five-column grids and a search view. initData sets up the
 * adapters, shows a loading state and starts a worker thread. That thread restores the saved
 * entries into prohibitedApps, then scans installed packages into availableApps (minus saved
 * names) and filteredApps, and finally posts message 1 so uiHandler hands both lists to the
 * adapters on the main thread. Tapping an item moves it to the head of the other adapter's data,
 * or opens a confirmation dialog for saved entries whose package is no longer installed. The
 * finish button writes prohibitedApps back under the same key as JSON.
 */
package com.xq.shoujisuo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import com.fm.openinstall.OpenInstall;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.AppInfoAdapter;
import com.xq.shoujisuo.ui.service.KidLauncherService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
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
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One OnItemClickListener serves all three grids and tells them apart by comparing the
 * RecyclerView argument; getStatusLayout, required by StatusLayoutOwner, returns statusLayout.
 */
public class KidUseAppActivity extends AppActivity implements BaseAdapter.OnItemClickListener, StatusLayoutOwner {

    private static final String TAG = "KidUseAppActivity";
    private TitleBar titleBar;
    private StatusLayout statusLayout;
    private RecyclerView prohibitedList;
    private RecyclerView availableList;
    private AppCompatTextView finishButton;
    private LinearLayout searchLayout;
    private AppCompatEditText searchInput;
    private RecyclerView searchResultList;
    private RelativeLayout searchEmptyLayout;
    private PackageManager packageManager;
    private AppInfoAdapter availableAdapter;
    private AppInfoAdapter prohibitedAdapter;
    private Gson gson;
    private AppInfoAdapter searchAdapter;
    /**
     * Stays null until restoreSavedApps keeps a saved entry whose package cannot be found, and
     * every reader checks for null before calling contains.
     */
    private List<AppBean> uninstalledApps;
    /**
     * Set from the startLauncher intent extra and read only in onDestroy.
     */
    private boolean launchedFromLauncher;
    private List<AppBean> availableApps;
    /**
     * Filled first from the saved cache, and serialized back to the cache by onClick when the
     * finish button is pressed.
     */
    private List<AppBean> prohibitedApps;
    private List<AppBean> pendingApps;
    private List<AppBean> searchResults;
    /**
     * System apps that passed the label filter; they never appear in either grid and are reachable
     * only through an exact-name match in searchApps.
     */
    private List<AppBean> filteredApps;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, which is
     * the main thread when the activity is created; onDestroy clears its queue.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent by loadAppData once both lists are filled on the worker thread.
            // The adapters get them only here, on the main thread.
            if (msg.what == 1) {
                availableAdapter.setData(availableApps);
                prohibitedAdapter.setData(prohibitedApps);
                prohibitedList.setVisibility(View.VISIBLE);
                availableList.setVisibility(View.VISIBLE);
                titleBar.setRightIcon(R.mipmap.search_icon);
                hideStatus();
            }
        }
    };

    /**
     * Runs on the worker thread, after restoreSavedApps, so the name-based removal at the end can
     * see the saved entries.
     */
    private void loadInstalledApps(PackageManager pm) {
        List<ApplicationInfo> packages;
        // From Android N on, the flags also include packages in the uninstalled state and disabled
        // components; earlier versions only ask for metadata.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_META_DATA
                : PackageManager.GET_META_DATA;

        // On R and later, the full package list is read only when canRequestPackageInstalls is
        // true; otherwise only apps with a launcher activity are collected, each taken from the
        // resolved activity's applicationInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (pm.canRequestPackageInstalls()) {
                packages = pm.getInstalledApplications(flags);
            } else {
                packages = new ArrayList<>();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo re : pm.queryIntentActivities(mainIntent, 0)) {
                    packages.add(re.activityInfo.applicationInfo);
                }
            }
        } else {
            packages = pm.getInstalledApplications(flags);
        }

        // Sorts by display label so both target lists are filled in label order before the
        // collator sort at the end.
        Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));

        for (ApplicationInfo appInfo : packages) {
            // An app counts as system if it carries either system flag or is installed under
            // /system.
            boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
                    appInfo.sourceDir.startsWith("/system");

            if (isSystem) {
                // 系统应用只保留名称较短且不像包名的
                boolean shouldSkip = ((String) appInfo.loadLabel(pm)).contains("com") || ((String) appInfo.loadLabel(pm)).contains("Android")
                        || appInfo.loadLabel(pm).length() >= 10;

                // The label test is case-sensitive: "Calculator" has 10 characters and is skipped,
                // "Camera" (6) is kept, and "Compass" is kept because it contains "Com", not
                // "com".
                if (!shouldSkip) {
                    AppBean bean = new AppBean(
                            (String) pm.getApplicationLabel(appInfo),
                            pm.getApplicationIcon(appInfo),
                            appInfo.packageName
                    );
                    filteredApps.add(bean);
                }
            } else {
                try {
                    // Looks the package up again by name; if it has vanished since the listing,
                    // NameNotFoundException is logged and the app is left out.
                    ApplicationInfo info = pm.getApplicationInfo(appInfo.packageName, PackageManager.GET_META_DATA);
                    // This app's own package is never offered.
                    if (!getPackageName().equals(appInfo.packageName)) {
                        AppBean bean = new AppBean(
                                (String) pm.getApplicationLabel(info),
                                pm.getApplicationIcon(info),
                                info.packageName
                        );
                        availableApps.add(bean);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Matching is by label, not package name, so two installed apps with the same label as one
        // saved entry are both removed from availableApps.
        if (prohibitedApps.size() > 0) {
            List<AppBean> beansToRemove = new ArrayList<>();
            Log.i("mProhibitedAppList", "getAppList: " + prohibitedApps.size());
            for (AppBean available : availableApps) {
                for (AppBean prohibited : prohibitedApps) {
                    if (available.getAppName().equals(prohibited.getAppName())) {
                        beansToRemove.add(available);
                    }
                }
            }
            availableApps.removeAll(beansToRemove);
        }
        // Mode 0 sorts availableApps with the Chinese collator.
        sortApps(0);
    }

    /**
     * Keeps only characters for which GetPinyinUtils.isChinese holds and appends getFirstSpell of
     * each; other characters add nothing, so an all-Latin name yields an empty string, which
     * contains no non-empty query.
     */
    private String getPinyinInitials(String appName) {
        String result = "";
        // Splitting on the empty pattern gives one string per char of the name.
        String[] nameSplit = appName.split("");
        Log.i("getFirstLetter", " appName " + appName);

        for (String name : nameSplit) {
            if (GetPinyinUtils.isChinese(name)) {
                result = result + GetPinyinUtils.getFirstSpell(name);
            }
        }
        Log.i("getFirstLetter", " result " + result);
        return result;
    }

    /**
     * prohibitedList is given availableAdapter and availableList is given prohibitedAdapter;
     * onItemClick depends on exactly this pairing when it decides which adapter to take an item
     * from.
     */
    private void initAdapters() {
        packageManager = getContext().getPackageManager();
        gson = new Gson();
        // The extra defaults to false when absent.
        launchedFromLauncher = getIntent().getBooleanExtra("startLauncher", false);

        availableApps = new ArrayList<>();
        prohibitedApps = new ArrayList<>();
        pendingApps = new ArrayList<>();
        searchResults = new ArrayList<>();
        filteredApps = new ArrayList<>();

        availableAdapter = new AppInfoAdapter(getContext());
        prohibitedAdapter = new AppInfoAdapter(getContext());
        searchAdapter = new AppInfoAdapter(getContext());

        // 这是下面禁用的列表
        prohibitedList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        availableAdapter.setOnItemClickListener(KidUseAppActivity.this);
        prohibitedList.setAdapter(availableAdapter);

        // 这是上面可用的列表
        availableList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 5));
        prohibitedAdapter.setOnItemClickListener(KidUseAppActivity.this);
        availableList.setAdapter(prohibitedAdapter);

        // 这是查询结果的列表
        searchResultList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // searchResults is handed to the adapter once here; searchApps clears and refills this
        // same list instead of setting new data.
        searchAdapter.setData(searchResults);
        searchAdapter.setOnItemClickListener(KidUseAppActivity.this);
        searchResultList.setAdapter(searchAdapter);
    }

    private void restoreSavedApps() {
        // Missing cache yields "[]", which skips parsing entirely.
        String savedPackages = CacheToolsUtil.getInstance().getString("kidLauncherUseList", "[]");
        Type listType = new TypeToken<List<AppCacheBean>>() {
        }.getType();

        if (!"[]".equals(savedPackages)) {
            List<AppCacheBean> cacheBeans = gson.fromJson(savedPackages, listType);
            for (int i = 0; i < cacheBeans.size(); i++) {
                try {
                    // Resolving the icon by package name throws NameNotFoundException when the
                    // package is not installed; that exception is how a removed app is detected.
                    Drawable icon = packageManager.getApplicationIcon(cacheBeans.get(i).getPackageName());
                    if (icon != null) {
                        // The cached label is kept, but the icon is fetched again from the
                        // installed package.
                        prohibitedApps.add(new AppBean(
                                cacheBeans.get(i).getAppName(),
                                packageManager.getApplicationIcon(cacheBeans.get(i).getPackageName()),
                                cacheBeans.get(i).getPackageName()
                        ));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Without the enableAdvancedMode flag, a saved entry whose package is missing
                    // is simply dropped from the list.
                    if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                        prohibitedApps.add(new AppBean(
                                cacheBeans.get(i).getAppName(),
                                getDrawable(R.mipmap.uninstall_icon),
                                cacheBeans.get(i).getPackageName()
                        ));
                        // Created lazily so it stays null when every saved package resolves.
                        if (uninstalledApps == null) {
                            uninstalledApps = new ArrayList<>();
                        }
                        uninstalledApps.add(prohibitedApps.get(i));
                    }
                }
            }
        }
    }

    private void addSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including the programmatic clear in onKeyDown and onLeftClick, reruns
                // the search with the lowercased text.
                searchApps(s.toString().toLowerCase(Locale.getDefault()));
            }
        });
    }

    // 输入的字符是否按顺序出现在名称中
    private boolean matchesQuery(String source, String input) {
        // Spaces are removed and both the input and source are upper-cased before matching.
        input = input.replace(" ", "").trim().toUpperCase();
        source = source.toUpperCase();
        // An exact substring wins at once; for example, "wx" against "WEIXIN" fails here, then
        // falls through to the in-order scan.
        if (source.contains(input)) {
            return true;
        }
        char[] charArray = input.toCharArray();
        int iCount = 0;
        int jCount = 0;
        // Tracing "WX" in "WEIXIN": W is found at 0, so the scan resumes at 1, X is found at 3,
        // every input char is consumed and the method returns true. A char that is absent makes
        // indexOf return -1, which returns false.
        while (iCount < charArray.length && jCount < source.length()) {
            jCount = source.indexOf(String.valueOf(charArray[iCount]), jCount);
            if (jCount >= 0) {
                iCount++;
                jCount++;
            } else {
                return false;
            }
        }
        // Also false when the source runs out before every input char is matched.
        return iCount >= charArray.length;
    }

    /**
     * Order matters: saved entries must be in prohibitedApps before loadInstalledApps filters
     * availableApps by name, and the message is sent only after both lists are complete.
     */
    private void loadAppData() {
        restoreSavedApps();
        loadInstalledApps(packageManager);
        Message msg = Message.obtain();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    /**
     * Confirm action for a missing app tapped in availableList: the entry is dropped from
     * prohibitedAdapter instead of being moved to the other grid.
     */
    private void removeDeletedApp(int position, BaseDialog dialog) {
        Log.i(TAG, "可用列表移除已删除应用：" + prohibitedAdapter.getItem(position).getAppName());
        prohibitedAdapter.removeItem(position);
        prohibitedList.scrollToPosition(0);
        sortApps(0);
    }

    /**
     * Confirm action for a missing app tapped in search results: removes it by label from
     * prohibitedAdapter's data and from the result grid, and adds it nowhere else.
     */
    private void disableAppFromSearch(int position, BaseDialog dialog) {
        Log.i(TAG, "可用列表移除已删除应用：" + searchAdapter.getItem(position).getAppName());
        showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为禁用");
        setAppUsable(false, searchAdapter.getItem(position).getAppName());
        searchAdapter.removeItem(position);
    }

    /**
     * The parameter is compared against app labels. true removes from availableAdapter's data and
     * false from prohibitedAdapter's. With duplicate labels the last match is removed, and with no
     * match remove(null) finds nothing to take out.
     */
    private void setAppUsable(boolean usable, String packageName) {
        AppBean removeBean = null;
        if (usable) {
            for (AppBean bean : availableAdapter.getData()) {
                if (packageName.equals(bean.getAppName())) {
                    removeBean = bean;
                }
            }
            availableAdapter.getData().remove(removeBean);
        } else {
            for (AppBean bean : prohibitedAdapter.getData()) {
                if (packageName.equals(bean.getAppName())) {
                    removeBean = bean;
                }
            }
            prohibitedAdapter.getData().remove(removeBean);
        }
    }

    /**
     * Searches the live adapter data of both grids, so items moved since loading are found where
     * they are now.
     */
    private void searchApps(String query) {
        if (!"".equals(query.trim())) {
            Set<AppBean> set = new HashSet<>();
            boolean hasResults = false;

            for (AppBean bean : availableAdapter.getData()) {
                // An item matches if its pinyin initials contain the query or the query's
                // characters appear in order in its label.
                if (getPinyinInitials(bean.getAppName()).contains(query) || matchesQuery(bean.getAppName(), query)) {
                    hasResults = true;
                    set.add(new AppBean(bean.getAppName(), bean.getAppIcon(), bean.getPackageName()));
                }
            }

            for (AppBean bean : prohibitedAdapter.getData()) {
                if (getPinyinInitials(bean.getAppName()).contains(query) || matchesQuery(bean.getAppName(), query)) {
                    hasResults = true;
                    set.add(new AppBean(bean.getAppName(), bean.getAppIcon(), bean.getPackageName()));
                }
            }

            // System apps are compared with equals against the already lowercased query, with no
            // pinyin or in-order match.
            for (AppBean bean : filteredApps) {
                if (query.equals(bean.getAppName())) {
                    hasResults = true;
                    set.add(new AppBean(bean.getAppName(), bean.getAppIcon(), bean.getPackageName()));
                }
            }

            // With no match the empty view replaces the result grid, and the previous results are
            // left untouched.
            if (!hasResults) {
                searchEmptyLayout.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            } else {
                searchEmptyLayout.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                // Results are replaced wholesale and then sorted with mode 1, so the result grid
                // lists matches in collator order.
                searchResults.clear();
                searchResults.addAll(set);
                sortApps(1);
                set.clear();
            }
        } else {
            // A blank or all-space query only hides the empty view.
            searchEmptyLayout.setVisibility(View.GONE);
        }
    }

    private boolean containsApp(String appName, List<AppBean> beans) {
        for (AppBean bean : beans) {
            if (appName.equals(bean.getAppName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any mode other than 0 sorts searchResults; a new Chinese-locale Collator is fetched for each
     * comparison.
     */
    private void sortApps(int mode) {
        Collections.sort(mode == 0 ? availableApps : searchResults, (o1, o2) -> {
            String py1 = o1.getAppName();
            String py2 = o2.getAppName();
            return Collator.getInstance(Locale.CHINESE).compare(py1, py2);
        });
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tap on this grid takes the item from availableAdapter and puts it at position 0 of
        // prohibitedAdapter.
        if (recyclerView == prohibitedList) {
            prohibitedAdapter.addItem(0, (AppBean) availableAdapter.getItem(position));
            availableAdapter.removeItem(position);
            // Once the other grid holds more than 10 entries, it is scrolled to the top so the
            // newly inserted first item is visible.
            if (prohibitedAdapter.getData().size() > 10) {
                availableList.scrollToPosition(0);
            }
        } else if (recyclerView == availableList) {
            // Entries recorded as uninstalled get a confirmation dialog that removes them; all
            // others move to the head of availableAdapter, after which availableApps is re-sorted.
            if (uninstalledApps != null) {
                if (uninstalledApps.contains(prohibitedAdapter.getItem(position))) {
                    new MessageDialog.Builder(getContext())
                            .setTitle(getString(R.string.tips))
                            .setMessage(getString(R.string.del_can_use_tips))
                            .setConfirm(getString(R.string.del_can_use_confirm))
                            .setListener(dialog -> removeDeletedApp(position, dialog))
                            .show();
                } else {
                    availableAdapter.addItem(0, prohibitedAdapter.getItem(position));
                    prohibitedAdapter.removeItem(position);
                    prohibitedList.scrollToPosition(0);
                    sortApps(0);
                }
            } else {
                availableAdapter.addItem(0, prohibitedAdapter.getItem(position));
                prohibitedAdapter.removeItem(position);
                prohibitedList.scrollToPosition(0);
                sortApps(0);
            }
        } else if (recyclerView == searchResultList) {
            // A result whose label is in prohibitedAdapter's data moves to availableAdapter's
            // data; any other result moves the other way. The toast wording follows the direction
            // of the move.
            if (containsApp(searchAdapter.getItem(position).getAppName(), prohibitedAdapter.getData())) {
                if (uninstalledApps != null) {
                    if (uninstalledApps.contains(searchAdapter.getItem(position))) {
                        new MessageDialog.Builder(getContext())
                                .setTitle(getString(R.string.tips))
                                .setMessage(getString(R.string.del_can_use_tips))
                                .setConfirm(getString(R.string.del_can_use_confirm))
                                .setListener(dialog -> disableAppFromSearch(position, dialog))
                                .show();
                    } else {
                        setAppUsable(false, searchAdapter.getItem(position).getAppName());
                        availableAdapter.getData().add(0, searchAdapter.getItem(position));
                        showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为禁用");
                    }
                } else {
                    setAppUsable(false, searchAdapter.getItem(position).getAppName());
                    availableAdapter.getData().add(0, searchAdapter.getItem(position));
                    showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为禁用");
                }
            } else {
                setAppUsable(true, searchAdapter.getItem(position).getAppName());
                prohibitedAdapter.getData().add(0, searchAdapter.getItem(position));
                showToast(searchAdapter.getItem(position).getAppName() + "：状态变更为可用");
            }
            // The search branch edits getData() directly instead of going through addItem or
            // removeItem, so both grid adapters are told to redraw here.
            availableAdapter.notifyDataSetChanged();
            prohibitedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * GridLayoutManager that catches IndexOutOfBoundsException thrown during layout and prints it
     * instead of letting it propagate; the two grids of app items use it.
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

    /**
     * Adapters must exist before the worker thread starts, because loadAppData fills lists that
     * the adapters and uiHandler use.
     */
    @Override
    public void initData() {
        initAdapters();
        showLoading();
        // The loading view stays until uiHandler receives message 1 and calls hideStatus.
        new Thread(() -> loadAppData()).start();
        // The watcher is attached after the thread starts, so a search typed before loading ends
        // sees whatever the adapters hold at that moment.
        addSearchWatcher();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_app_can_use_limit_title);
        statusLayout = findViewById(R.id.sl_app_can_use_restrictions);
        prohibitedList = findViewById(R.id.rv_app_can_use_prohibited_list);
        availableList = findViewById(R.id.rv_app_can_use_available_list);
        finishButton = findViewById(R.id.tv_app_can_use_finish);
        searchLayout = findViewById(R.id.ll_app_can_use_limit_search);
        searchInput = findViewById(R.id.ed_app_can_use_search_text);
        searchResultList = findViewById(R.id.rv_app_can_use_search_result);
        searchEmptyLayout = findViewById(R.id.rl_app_can_use_search_result_null);
        // Grid item taps go through onItemClick; this registration routes view clicks to onClick,
        // where only the finish button acts.
        setOnClickListener(availableList, prohibitedList, finishButton);
    }

    @Override
    public void onClick(View v) {
        if (v == finishButton) {
            List<AppCacheBean> newCacheList = new ArrayList<>();
            // Each saved entry keeps only label and package name; icons are reloaded from the
            // package manager by restoreSavedApps.
            for (int i = 0; i < prohibitedApps.size(); i++) {
                newCacheList.add(new AppCacheBean(prohibitedApps.get(i).getAppName(), prohibitedApps.get(i).getPackageName()));
            }
            String json = gson.toJson(newCacheList);
            // The same key and JSON shape that restoreSavedApps reads back.
            CacheToolsUtil.getInstance().putString("kidLauncherUseList", json);
            // Reports the "kidZoneAddAPPS" effect point with a value of 1 to OpenInstall before
            // closing.
            OpenInstall.reportEffectPoint("kidZoneAddAPPS", 1L);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when the screen was opened with the startLauncher extra is the static flag on
        // KidLauncherService raised.
        if (launchedFromLauncher) {
            KidLauncherService.appLaunchPending = true;
        }
        // Drops a pending message 1 so handleMessage cannot touch views after the activity is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible statusLayout marks the normal two-grid mode, so Back closes the screen; in
            // search mode Back restores the normal mode instead.
            if (statusLayout.getVisibility() == View.VISIBLE) {
                finish();
                return false;
            }
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_can_use_title);
            statusLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEmptyLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchAdapter.clearData();
            // Clearing the input fires the watcher with an empty query, which hides the
            // empty-result view.
            searchInput.setText("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View v) {
        // Same mode test and reset as Back in onKeyDown.
        if (statusLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            titleBar.setRightIcon(R.mipmap.search_icon);
            titleBar.setTitle(R.string.apply_card_can_use_title);
            statusLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEmptyLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchAdapter.clearData();
            searchInput.setText("");
        }
    }

    /**
     * Enters search mode; the right icon is removed so search cannot be opened twice, and
     * onKeyDown or onLeftClick put it back.
     */
    @Override
    public void onRightClick(View v) {
        statusLayout.setVisibility(View.GONE);
        titleBar.setRightIcon(null);
        searchLayout.setVisibility(View.VISIBLE);
        titleBar.setTitle(R.string.app_limit_search);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_kid_use_app;
    }
}

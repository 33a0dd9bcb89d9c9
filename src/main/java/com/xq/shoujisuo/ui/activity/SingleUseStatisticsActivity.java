/*
 * Shows the kid launcher's used time against its allowance, and a row for each of its apps that
 * ran today. initView binds the total text and the list. initData reads the stored seconds used
 * and the stored kid-app list, asks UsageStatsManager for foreground time from local midnight to
 * now, and builds an AppInfoBean for each app with time above zero. The rows are then sorted and
 * handed to a UseStatisticsListAdapter.
 */
package com.xq.shoujisuo.ui.activity;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.UseStatisticsListAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bean.AppCacheBean;
import app.bean.AppInfoBean;

/**
 * The kid launcher's usage: the time used of the usable time, and how long each of its apps was
 * used today, longest first.
 */
public final class SingleUseStatisticsActivity extends AppActivity {

    private TextView totalText;
    private RecyclerView usageList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_use_statistics;
    }

    @Override
    public void initView() {
        totalText = findViewById(R.id.tv_single_use_total);
        usageList = findViewById(R.id.rv_single_use_list);
    }

    @Override
    public void initData() {
        // The stored total is in seconds, so 754 shows as 12 minutes and 34 seconds; the allowance
        // falls back to 30 minutes when none is stored.
        long usedSeconds = CacheToolsUtil.getInstance().getLong("kidLauncherUsedDuration", 0);
        int usableMinutes = CacheToolsUtil.getInstance().getInt("kidLauncherUtilityTime", 30);
        totalText.setText(getString(R.string.single_use_total, usedSeconds / 60, usedSeconds % 60, usableMinutes));

        // Local midnight of today, so the query below covers only today's use so far.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // Keyed by package name; a package with no use in this window has no entry, so the lookup
        // below gives null and counts as 0.
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(midnight.getTimeInMillis(), now);
        // One timestamp, taken once, is shared by every row.
        String date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(now);

        // With nothing stored, "[]" gives an empty list and no rows.
        List<AppCacheBean> kidApps = new Gson().fromJson(CacheToolsUtil.getInstance().getString("kidLauncherUseList", "[]"),
                new TypeToken<List<AppCacheBean>>() {}.getType());
        List<AppInfoBean> usage = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        for (AppCacheBean app : kidApps) {
            UsageStats appStats = stats.get(app.getPackageName());
            long used = appStats == null ? 0 : appStats.getTotalTimeInForeground();
            if (used <= 0) {
                continue;
            }
            // Under a minute reads "< 1 min"; otherwise whole minutes by integer division, e.g.
            // 125000 ms gives 2.
            String duration = used < 60000 ? "< 1 min" : getString(R.string.single_use_minutes, used / 60000);
            Drawable icon;
            try {
                icon = packageManager.getApplicationIcon(app.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed gets the uninstall icon.
                icon = getDrawable(R.mipmap.uninstall_icon);
            }
            usage.add(new AppInfoBean(app.getAppName(), icon, duration, date, app.getAppName() + ": " + duration, used));
        }
        // Sorts on raw milliseconds, longest first, so rows with the same minute text still keep
        // their exact order.
        usage.sort((first, second) -> Long.compare(second.getUseLongDuration(), first.getUseLongDuration()));
        UseStatisticsListAdapter adapter = new UseStatisticsListAdapter(this);
        adapter.setData(usage);
        usageList.setAdapter(adapter);
    }
}

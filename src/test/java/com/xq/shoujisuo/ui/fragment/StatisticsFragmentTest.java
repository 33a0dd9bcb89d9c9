/*
 * Checks the statistics tab of HomeActivity against usage entries seeded into Robolectric's
 * UsageStatsManager. usedToday installs an app and records a single entry for it that ended a
 * second ago, so the entry falls within today. The tab fills its list some time after it is
 * opened, so both tests wait until rows appear before reading them. text and bar look up views
 * inside on-screen children of the RecyclerView by position.
 */
package com.xq.shoujisuo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xq.shoujisuo.InstalledApps;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The statistics tab: today's use of each app, as the system's usage stats give it. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    /**
     * Gives the UsageStatsManager whose shadow receives the seeded entries.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed app that was on screen for {@code visible} ms today, last a second ago. */
    private void usedToday(String packageName, String label, long visible) {
        InstalledApps.install(packageName, label, false);
        // One clock reading is shared by all timestamps, so every one of them lies exactly a
        // second in the past.
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000)
                .setTotalTimeInForeground(visible).build();
        // The builder sets only the foreground total, so the hidden visible-time field is set to
        // the same value by reflection; both totals then agree, whichever one the tab reads.
        ReflectionHelpers.setField(stats, "mTotalTimeVisible", visible);
        // Registered under INTERVAL_BEST.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    /**
     * getChildAt counts on-screen children, so row 0 is the first row shown.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static SeekBar bar(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.sb_app_use_duration);
    }

    @Test
    public void todaysUseIsListedLongestFirstWithBarsScaledToTheFirst() throws InterruptedException {
        // Three apps: 30 minutes, 2 hours and 0.8 seconds of use, seeded out of order to test the
        // sorting.
        usedToday("com.example.video", "视频", 30 * 60_000L);
        usedToday("com.example.game", "小游戏", 2 * 3600_000L);
        usedToday("com.example.clock", "时钟", 800);
        CacheToolsUtil.getInstance().putBoolean("firstInstall", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.home_statistics).performClick();
        RecyclerView list = home.findViewById(R.id.rv_statistics_list);
        // Polls up to 200 times, 10 ms apart (about two seconds), until the first row appears.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The 800 ms entry gets no row, so only two remain.
        assertEquals(2, list.getChildCount());
        assertEquals("小游戏", text(list, 0, R.id.tv_app_title));
        // Two hours or more are shown as hours, minutes and seconds; the 30-minute row below shows
        // only minutes and seconds.
        assertEquals("02:00:00", text(list, 0, R.id.tv_app_duration));
        assertEquals("视频", text(list, 1, R.id.tv_app_title));
        assertEquals("30:00", text(list, 1, R.id.tv_app_duration));
        // Every bar's maximum is the top row's time, 7,200,000 ms, and the video row's progress is
        // its own 1,800,000 ms, a quarter of the bar.
        assertEquals(2 * 3600_000, bar(list, 1).getMax());
        assertEquals(30 * 60_000, bar(list, 1).getProgress());
        // The longest row's bar is always full.
        assertEquals(bar(list, 0).getMax(), bar(list, 0).getProgress());
        assertTrue(home.findViewById(R.id.tv_statistics_use_time).isShown());
    }

    @Test
    public void aWeekTotalOfADayOrMoreKeepsItsZeroMinutesAndSeconds() {
        // 25 hours is more than a day, so it exercises the format past 24 hours.
        usedToday("com.example.game", "小游戏", 25 * 3600_000L);
        CacheToolsUtil.getInstance().putBoolean("firstInstall", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_statistics).performClick();
        RecyclerView list = home.findViewById(R.id.rv_statistics_list);
        // Waits until today's view has its single row before switching periods.
        InstalledApps.await(() -> list.getChildCount() == 1);

        home.findViewById(R.id.btn_statistics_last_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The week view refills the same list, so the single row is awaited again.
        InstalledApps.await(() -> list.getChildCount() == 1);

        // Hours keep counting past 24 and are not folded into days: 25 h shows as 25:00:00.
        assertEquals("25:00:00", text(list, 0, R.id.tv_app_duration));
    }
}

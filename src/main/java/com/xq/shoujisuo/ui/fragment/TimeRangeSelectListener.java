/*
 * Handles a confirmed time-range pick from the time-choosing dialog by formatting it as text,
 * storing it under the home fragment's selected day, and refreshing that day's list. On the first
 * addition ever, a tip dialog appears whose confirm flips the all-day lock, and every selection
 * reports an OpenInstall effect point.
 */
package com.xq.shoujisuo.ui.fragment;

import com.fm.openinstall.OpenInstall;
import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.TimeRange;

import app.ui.dialog.MessageDialog;
import app.ui.dialog.ChooseTimeDialog;

public class TimeRangeSelectListener implements ChooseTimeDialog.OnTimeSelectedListener {

    private final HomeFragment homeFragment;

    public TimeRangeSelectListener(HomeFragment homeFragment){
        this.homeFragment = homeFragment;
    }

    @Override
    public void onTimeSelected(BaseDialog dialog, int startHour, int startMinute, int startSecond,
                  int endHour, int endMinute, int endSecond) {
        // Minute arguments are multiplied by ten and seconds are ignored; for example start 8,3
        // and end 22,0 give "08:30-22:00".
        String timeRange = (startHour < 10 ? "0" : "") + startHour + ":" +
                (startMinute == 0 ? "0" : "") + startMinute * 10 + "-" +
                (endHour < 10 ? "0" : "") + endHour + ":" +
                (endMinute != 0 ? "" : "0") + endMinute * 10;
        HomeFragment.getTimeRangeManager(homeFragment).addTimeRange(HomeFragment.getSelectedDay(homeFragment),
                new TimeRange(timeRange));
        HomeFragment.refreshTimeRangeListFor(homeFragment, HomeFragment.getSelectedDay(homeFragment));
        // The flag is set before the tip is shown, so it appears once even if dismissed.
        if (!CacheToolsUtil.getInstance().getBoolean("firstAddTimestamp", false)) {
            CacheToolsUtil.getInstance().putBoolean("firstAddTimestamp", true);
            new MessageDialog.Builder(homeFragment.getContext())
                    .setTitle(homeFragment.getString(R.string.tips))
                    .setMessage(homeFragment.getString(R.string.home_all_day_lock_starting_tips))
                    .setConfirm(homeFragment.getString(R.string.vip_dialog_confirm))
                    .setListener(dialog1 -> toggleAllDayLockAfterSave(dialog1))
                    .show();
        }
        OpenInstall.reportEffectPoint("dayLockSelectTime",1L);
    }

    private void toggleAllDayLockAfterSave(BaseDialog baseDialog) {
        // Flips the current all-day lock state.
        homeFragment.switchAllDayLock(!HomeFragment.allDayLockActive, true);
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

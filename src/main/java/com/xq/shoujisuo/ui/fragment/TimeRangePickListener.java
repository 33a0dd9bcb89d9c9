/*
 * Turns a start/end pick from ChooseTimeDialog into an "HH:MM-HH:MM" range and adds it to the
 * selected day of the fragment's AdvancedModeDialogListener-free time range manager, then
 * refreshes the list. The first time ever, it chains two tips, the last of which toggles the
 * all-day lock.
 */
package com.xq.shoujisuo.ui.fragment;

import com.fm.openinstall.OpenInstall;
import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.TimeRange;

import app.ui.dialog.ChooseTimeDialog;
import app.ui.dialog.MessageDialog;

public class TimeRangePickListener implements ChooseTimeDialog.OnTimeSelectedListener{
    public final HomeFragment fragment;

    public TimeRangePickListener(HomeFragment f) {
        this.fragment = f;
    }
    @Override
    public void onCancel(BaseDialog baseDialog) {

    }

    @Override
    public void onTimeSelected(BaseDialog baseDialog, int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond) {
        // Minutes come in steps of ten and are multiplied by 10. Start 8/3 and end 17/0 give
        // "08:30-17:00", since a zero minute becomes "0" + "0".
        String timeRange = (startHour < 10 ? "0" : "") + startHour + ":" +
                (startMinute == 0 ? "0" : "") + (startMinute * 10) + "-" +
                (endHour < 10 ? "0" : "") + endHour + ":" +
                (endMinute != 0 ? "" : "0") + (endMinute * 10);
        HomeFragment.getTimeRangeManager(this.fragment).addTimeRange(HomeFragment.getSelectedDay(this.fragment), new TimeRange(timeRange));
        HomeFragment.refreshTimeRangeListFor(this.fragment, HomeFragment.getSelectedDay(this.fragment));
        // firstAddTimestamp makes the sync tip chain appear only once per install.
        if (!CacheToolsUtil.getInstance().getBoolean("firstAddTimestamp", false)) {
            CacheToolsUtil.getInstance().putBoolean("firstAddTimestamp", true);
            new MessageDialog.Builder(fragment.getContext())
                    .setTitle(fragment.getString(R.string.tips))
                    .setMessage(fragment.getString(R.string.home_all_day_lock_sync_everyday))
                    .setConfirm(fragment.getString(R.string.vip_dialog_confirm))
                    .setListener(this::showSyncEverydayTip)
                    .show();
        }
        OpenInstall.reportEffectPoint("dayLockSelectTime", 1);
    }

    private void applyAllDayLock(BaseDialog dialog) {
        this.fragment.switchAllDayLock(!HomeFragment.allDayLockActive, true);

    }

    private void showSyncEverydayTip(BaseDialog dialog) {
        new MessageDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.tips))
                .setMessage(fragment.getString(R.string.home_all_day_lock_starting_tips))
                .setConfirm(fragment.getString(R.string.vip_dialog_confirm))
                .setListener(this::applyAllDayLock)
                .show();
    }
}

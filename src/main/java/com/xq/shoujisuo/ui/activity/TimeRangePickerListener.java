/*
 * Takes the start and end chosen in the time-range dialog and writes them to the page's time label
 * as HH:MM-HH:MM. The seconds are logged but left out of the label, and cancelling changes
 * nothing.
 */
package com.xq.shoujisuo.ui.activity;

import android.util.Log;

import com.hjq.base.BaseDialog;

import app.ui.dialog.ChooseTimeDialog;

public class TimeRangePickerListener implements ChooseTimeDialog.OnTimeSelectedListener {
    private final AppSetTimeLimitActivity activity;

    public TimeRangePickerListener(AppSetTimeLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected(BaseDialog dialog, int selectedStartHour, int selectedStartMinute, int selectedStartSecond, int selectedEndHour, int selectedEndMinute, int selectedEndSecond) {
        Log.i("onSelected", " " + selectedStartHour + " " + selectedStartMinute + " " + selectedStartSecond + " " +
                selectedEndHour + " " + selectedEndMinute + " " + selectedEndSecond);
        // Each hour and minute under 10 gets a leading 0, so 8:5 to 17:30 becomes "08:05-17:30",
        // the form that the page's onClick later splits on "-".
        String time = (selectedStartHour < 10 ? "0" : "") + selectedStartHour + ":" + (selectedStartMinute < 10 ? "0" : "") +
                selectedStartMinute + "-" + (selectedEndHour < 10 ? "0" : "") + selectedEndHour + ":" +
                (selectedEndMinute < 10 ? "0" : "") + selectedEndMinute;
        AppSetTimeLimitActivity.getTimeText(activity).setText(time);
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

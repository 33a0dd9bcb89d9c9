/*
 * Writes the minute index picked in the duration dialog back to the page's duration label in
 * five-minute steps; cancelling changes nothing.
 */
package com.xq.shoujisuo.ui.activity;

import com.hjq.base.BaseDialog;

import app.ui.dialog.TimeDialogs;

public class DurationPickerListener implements TimeDialogs.OnTimeSelectListener{
    private final AppSetTimeLimitActivity activity;

    public DurationPickerListener(AppSetTimeLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }

    @Override
    public void onConfirm(BaseDialog dialog, int hour, int minute, int second) {
        // Index 5 gives (5+1)*5 = 30分钟, which undoes the 30/5-1 the page uses to scroll the
        // picker.
        AppSetTimeLimitActivity.getDurationText(activity).setText((minute + 1) * 5 + "分钟");
    }
}

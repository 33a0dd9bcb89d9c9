/*
 * Handles the required-correct-count dialog opened by ProblemSettingActivity. On confirm it writes
 * the picked hour back as a one-based count, and cancel does nothing.
 */
package com.xq.shoujisuo.ui.activity;

import app.ui.dialog.TimeDialogs;

import com.hjq.base.BaseDialog;

/**
 * 需要答对的数量监听器
 */
public class CorrectNumListener implements TimeDialogs.OnTimeSelectListener{

    public final ProblemSettingActivity activity;

    public CorrectNumListener(ProblemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseDialog dialog, int hours, int minutes, int seconds) {
        // The hour index starts at zero, so picking index 2 shows "3". This matches the
        // scrollToHour(value - 1) call in the activity.
        ProblemSettingActivity.getCorrectNumText(activity).setText((hours + 1) + "");
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

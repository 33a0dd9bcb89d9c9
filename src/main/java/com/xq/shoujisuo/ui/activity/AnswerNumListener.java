/*
 * Handles the answer-count dialog opened by ProblemSettingActivity. On confirm it writes the
 * picked hour back as a one-based count, and cancelling leaves the count unchanged.
 */
package com.xq.shoujisuo.ui.activity;

import app.ui.dialog.TimeDialogs;

import com.hjq.base.BaseDialog;

/**
 * 答题数量的设置监听器
 */
public class AnswerNumListener implements TimeDialogs.OnTimeSelectListener {

    public final ProblemSettingActivity activity;

    public AnswerNumListener(ProblemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseDialog dialog, int hours, int minutes, int seconds) {
        // The picker's hour index starts at zero, so picking index 4 shows "5". This reverses the
        // scrollToHour(value - 1) call that opened the dialog.
        ProblemSettingActivity.getAnswerNumText(activity).setText((hours + 1) + "");
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

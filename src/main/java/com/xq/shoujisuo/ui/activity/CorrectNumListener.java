package com.xq.shoujisuo.ui.activity;

import app.lock.core.ui.dialog.GuideDialog;

import com.hjq.base.BaseDialog;

/**
 * 需要答对的数量监听器
 */
public class CorrectNumListener implements GuideDialog.Listener{

    public final ProblemSettingActivity activity;

    public CorrectNumListener(ProblemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(BaseDialog dialog, int hours, int minutes, int seconds) {
        ProblemSettingActivity.getCorrectNumText(activity).setText((hours + 1) + "");
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

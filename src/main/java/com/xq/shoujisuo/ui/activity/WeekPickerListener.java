/*
 * Turns the days chosen in the period dialog into the page's period label. A choice that includes
 * 0 or all seven days shows 每天; any other choice joins the day labels with 、 in the order the
 * dialog returns them, for example [1, 3] gives 周一、周三.
 */
package com.xq.shoujisuo.ui.activity;

import android.util.Log;

import com.hjq.base.BaseDialog;

import app.ui.dialog.SetTimePeriodDialog;

import java.util.List;

public class WeekPickerListener implements SetTimePeriodDialog.OnPeriodSelectedListener {
    private final AppSetTimeLimitActivity activity;

    public WeekPickerListener(AppSetTimeLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }

    @Override
    public void onConfirm(BaseDialog dialog, List<Integer> dateList) {
        Log.i("AppSetTimeLimitActivity", " 所选星期" + dateList.toString());
        // 0 stands for every day, so it overrides any weekdays picked along with it; a list of
        // seven entries is also shown as every day.
        if (dateList.contains(0)) {  //多个星期如果有每天,选中每天
            AppSetTimeLimitActivity.getPeriodText(activity).setText("每天");
        } else if (dateList.size() == 7) {  //多个星期如果是所有天，也选中每天
            AppSetTimeLimitActivity.getPeriodText(activity).setText("每天");
        } else {
            String selectedWeeks = "";  //拼接字符串
            for (int date : dateList) {
                if (selectedWeeks == "") {
                    selectedWeeks += AppSetTimeLimitActivity.getWeekLabel(activity,date);
                } else {
                    selectedWeeks += "、" + AppSetTimeLimitActivity.getWeekLabel(activity,date);
                }
            }
            AppSetTimeLimitActivity.getPeriodText(activity).setText(selectedWeeks);
        }
    }
}

/*
 * Applies the grade chosen in the grade dialog to ProblemSettingActivity. It updates the grade
 * label and the subject line, then reloads the question preview for that grade.
 */
package com.xq.shoujisuo.ui.activity;

import app.lock.core.ui.dialog.TopicGradeDialog;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.utils.Constant;

/**
 * 选择年级的监听器事件
 */
public class GradeListener implements TopicGradeDialog.Listener {

    public final ProblemSettingActivity activity;

    public GradeListener(ProblemSettingActivity  aActivity){
        this.activity = aActivity;
    }

    @Override
    public void onSelected(BaseDialog dialog, int grade) {

        ProblemSettingActivity.getGradeText(activity).setText(Constant.GRADES.get(grade));
        // The subject entry for the grade has its parentheses removed before it is shown after the
        // prefix.
        ProblemSettingActivity.getSubjectText(activity).setText("包含科目：" + Constant.GRADE_SUBJECT.get(grade).replace(
                "(", "").replace(")", ""));
        // This stores the grade in the activity and reloads the preview. Nothing is persisted
        // until the settings are saved.
        ProblemSettingActivity.setGrade(activity, grade);
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}

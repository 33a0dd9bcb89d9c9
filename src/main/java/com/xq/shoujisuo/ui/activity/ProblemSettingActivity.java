/*
 * Shows and edits the quiz-unlock settings: whether answering unlocks, how many questions are
 * asked, how many must be correct, whether answers are shown, sound, the action after answering,
 * and the grade. initData loads the saved values from CacheToolsUtil, with defaults, and fills the
 * views. Then the dialogs and toggles change only the on-screen state and the fields grade and
 * answerAction. Only the unlock switch is saved as soon as it is clicked. Everything else is
 * written back only when settingText is clicked and the question count is at least the correct
 * count. The static accessors let the listener classes in this package reach the private views.
 */
package com.xq.shoujisuo.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.core.common.QuestionPreview;
import app.bean.SetQuestionBean;
import app.bean.TopicBean;
import app.lock.core.ui.dialog.TopicGradeDialog;
import app.ui.dialog.TimeDialogs;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.SwitchButton;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.TopicLookOverAdapter;
import com.xq.shoujisuo.ui.fragment.HomeFragment;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.QuestionParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *  当前Activity是用于答题相关设置的
 */
public final class ProblemSettingActivity extends AppActivity {

    private SwitchButton unlockSwitch;
    private LinearLayout answerNumLayout, correctNumLayout, gradeLayout;
    private AppCompatTextView answerNumText, correctNumText, settingText, gradeText;
    private TextView problemListText, subjectText;
    private SwitchButton themeSwitch, soundSwitch;
    private ShapeButton countdownButton, unlockPhoneButton;
    private RecyclerView problemListView;
    private TopicLookOverAdapter adapter;
    /**
     * This field is handed to the adapter in initData while still empty. The question preview
     * itself goes into problemListText.
     */
    private List<TopicBean> problemList;
    private Gson gson;
    /**
     * Holds the decoded "themeSetting" JSON list. Only its first element is ever read.
     */
    private ArrayList<SetQuestionBean> themeSettings;
    /**
     * answerAction is 0 for starting the countdown and 1 for unlocking the phone. grade indexes
     * Constant.GRADES, GRADE_SUBJECT and GRADE_FILES.
     */
    private int answerAction, grade = 0 ;

    @Override
    public int getLayoutId() {
        return R.layout.problem_setting_activity;
    }

    @Override
    public void initView() {
        unlockSwitch = findViewById(R.id.sb_open_answer_unlock);
        answerNumLayout = findViewById(R.id.ll_pro_setting_answer_num);
        answerNumText = findViewById(R.id.tv_pro_setting_answer_num);
        correctNumLayout = findViewById(R.id.ll_pro_setting_correct_num);
        correctNumText = findViewById(R.id.tv_pro_setting_correct_num);
        themeSwitch = findViewById(R.id.sb_pro_setting_switch);
        soundSwitch = findViewById(R.id.sb_pro_setting_sound_switch);
        countdownButton = findViewById(R.id.sb_start_countdown);
        unlockPhoneButton = findViewById(R.id.sb_unlock_phone);
        settingText = findViewById(R.id.tv_setting);
        gradeLayout = findViewById(R.id.ll_select_grade_topic);
        gradeText = findViewById(R.id.tv_select_grade_topic);
        problemListView = findViewById(R.id.rv_pro_setting_problem_list);
        problemListText = findViewById(R.id.tv_setting_problem_list);
        subjectText = findViewById(R.id.tv_topic_subject_content);
        setOnClickListener(unlockSwitch, answerNumLayout,
                correctNumLayout, countdownButton, unlockPhoneButton, settingText, gradeLayout);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // 当前设置的答题年级
        grade = HomeFragment.timeDifference;
        // The starting grade comes from HomeFragment.timeDifference, which a save also writes
        // together with the "difInt" key.
        gradeText.setText(Constant.GRADES.get(grade));
        subjectText.setText("包含科目：" + Constant.GRADE_SUBJECT.get(grade).replace("(", "").replace(")", ""));

        themeSettings = new ArrayList<>();
        //是否开启答题解锁
        HomeFragment.answerUnlockEnabled = CacheToolsUtil.getInstance().getBoolean(
                "whetherToEnableAnswerUnlock", false);
        unlockSwitch.setChecked(HomeFragment.answerUnlockEnabled);
        List<SetQuestionBean> settingBeans = new ArrayList<>();
        // The default is a single setting of 5 questions, 5 correct, with answers shown. It is
        // serialized so it can serve as the fallback JSON for "themeSetting".
        settingBeans.add(new SetQuestionBean(5, 5, true));
        String defaultSettingValue = gson.toJson(settingBeans);
        //读取答题设置，没有时使用默认值
        String themeSetting = CacheToolsUtil.getInstance().getString(
                "themeSetting", defaultSettingValue);
        if (themeSetting != null){
            Type type = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            themeSettings = gson.fromJson(themeSetting, type);
            // An empty decoded list leaves the three views at their layout defaults.
            if (themeSettings.size() != 0){
                answerNumText.setText(themeSettings.get(0).getAnswerNum() + "");
                correctNumText.setText(themeSettings.get(0).getCorrectNum() + "");
                themeSwitch.setChecked(themeSettings.get(0).isShowAnswer());
            }
        }
        soundSwitch.setChecked(CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true));
        // Any stored value other than 1, including the default 0, selects the countdown button.
        answerAction = CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0);
        Log.i("ProblemSettingActivity", " 完成答题后操作 " + answerAction);
        if (answerAction == 1){
            unlockPhoneButton.setSelected(true);
        }else {
            countdownButton.setSelected(true);
        }

        problemList = new ArrayList<>();
        adapter = new TopicLookOverAdapter(getContext());
        // This must run after the adapter is created, because loadProblemPreview reads
        // adapter.getData().
        loadProblemPreview(grade);
        adapter.setData(problemList);
        problemListView.setAdapter(adapter);
    }

    /** 加载相关年级所对应的问题条目 */
    private void loadProblemPreview(int grade){
        // The field is updated here so that GradeListener's selection becomes the grade saved on
        // the next save.
        this.grade = grade;
        // The adapter is cleared only when it already holds a list.
        if (adapter.getData() != null){
            adapter.clearData();
        }
        // The question file for the grade is looked up by the same index as the grade labels.
        List<QuestionPreview> list = QuestionParser.loadPreviewDataFromAssets(this,
                Constant.GRADE_FILES.get(grade));
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        for(QuestionPreview questionPreview : list) {
            // Entries are numbered from 1 and separated by a blank line. For example, two items
            // give "1.Q 答案：A\n\n2.Q 答案：A".
            stringBuffer.append(i==0?"" : "\n\n");
            stringBuffer.append(++i).append(".").append(questionPreview.getQuestion())
                    .append(" 答案：").append(questionPreview.getAnswer());
            // The label is reset on each pass, so it ends up with the full text. When the list is
            // empty, the label keeps whatever it showed before.
            problemListText.setText(stringBuffer.toString());
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The unlock switch is the only setting saved immediately. It also updates the
        // HomeFragment static that the rest of the app reads.
        if (view == unlockSwitch){
            HomeFragment.answerUnlockEnabled = unlockSwitch.isChecked();
            CacheToolsUtil.getInstance().putBoolean("whetherToEnableAnswerUnlock",
                    HomeFragment.answerUnlockEnabled);
        } else if (view == answerNumLayout){
            // The wheel opens at the current count minus one, because AnswerNumListener adds one
            // back when the choice is confirmed.
            new TimeDialogs.TimeDialog(getActivity(), true)
                    .setTitle(getString(R.string.set_up_and_view_number_of_questions))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .scrollToHour(Integer.parseInt(answerNumText.getText().toString()) - 1)
                    .showHourOnly()
                    .hideSecond()
                    .setOnTimeSelectListener(new AnswerNumListener(this))
                    .show();
        } else if (view == correctNumLayout){
            new TimeDialogs.TimeDialog(getActivity(), true)
                    .setTitle(getString(R.string.set_up_and_view_number_to_be_answered))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .scrollToHour(Integer.parseInt(correctNumText.getText().toString()) - 1)
                    .showHourOnly()
                    .hideSecond()
                    .setOnTimeSelectListener(new CorrectNumListener(this))
                    .show();
        } else if (view == countdownButton){
            // The countdown and unlock-phone buttons act as a pair of radio buttons: selecting one
            // clears the other. The choice is saved only when settingText is clicked.
            if (!countdownButton.isSelected()){
                countdownButton.setSelected(true);
            }
            answerAction = 0;
            unlockPhoneButton.setSelected(false);
        } else if (view == unlockPhoneButton){
            if (!unlockPhoneButton.isSelected()){
                unlockPhoneButton.setSelected(true);
            }
            answerAction = 1;
            countdownButton.setSelected(false);
        } else if (view == settingText){
            // A save is accepted only when the question count is at least the correct count. For
            // example, 5 and 3 are saved, while 3 and 5 show the setting_fail toast and keep the
            // activity open.
            if ((Integer.parseInt((String) answerNumText.getText()) >= Integer.parseInt(correctNumText.getText().toString()))){
                List<SetQuestionBean> setQuestionBeans = new ArrayList<>();
                setQuestionBeans.add(new SetQuestionBean(
                        Integer.parseInt(answerNumText.getText().toString()),
                        Integer.parseInt(correctNumText.getText().toString()),
                        themeSwitch.isChecked())
                );
                // The setting is stored as a one-element JSON list, the same shape initData
                // decodes.
                String setQuestions = gson.toJson(setQuestionBeans);
                CacheToolsUtil.getInstance().putString("themeSetting", setQuestions);
                CacheToolsUtil.getInstance().putBoolean("playSoundFlag", soundSwitch.isChecked());
                Log.i("ProblemSettingActivity", " 完成答题后操作 " + answerAction);
                CacheToolsUtil.getInstance().putInt("actionAfterTheAnswerIsCompleted", answerAction);
                // 设置当前最新的年级
                CacheToolsUtil.getInstance().putInt("difInt", grade);
                // The grade is written both to the cache and to the HomeFragment static, so the
                // home screen sees it without reading the cache again.
                HomeFragment.timeDifference = grade;
                finish();
                // An interstitial ad is requested after finish(), with this activity still passed
                // as the host.
                GDTUtils.getInstance(this).loadInterPopRandom(this, GDTUtils.randomcp);
            } else {
                showToastResource(R.string.setting_fail);
            }
        } else if (view == gradeLayout){
            // The grade dialog opens on the current grade. GradeListener then updates the labels
            // and the preview.
            new TopicGradeDialog.Builder(getActivity(), true)
                    .setTitle(getString(R.string.set_up_and_view_topic_grade))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .setDefaultValue(grade)
                    .setListener(new GradeListener(this))
                    .show();
        }
    }

    /**
     * These static accessors give AnswerNumListener, CorrectNumListener and GradeListener access
     * to private views of a given activity.
     */
    public static AppCompatTextView getAnswerNumText(ProblemSettingActivity activity){
        return activity.answerNumText;
    }

    public static AppCompatTextView getCorrectNumText(ProblemSettingActivity activity){
        return activity.correctNumText;
    }

    public static AppCompatTextView getGradeText(ProblemSettingActivity activity){
        return activity.gradeText;
    }

    public static TextView getSubjectText(ProblemSettingActivity activity){
        return activity.subjectText;
    }

    /**
     * This reloads the preview and sets the grade field in one call. It is used after a grade is
     * chosen.
     */
    public static void setGrade(ProblemSettingActivity activity, int grade){
        activity.loadProblemPreview(grade);
    }
}

/*
 * Puts a full-screen lock overlay over the screen during locked periods, plus a small draggable
 * countdown badge, using the system WindowManager from a Service. showAllDayLockView builds the
 * lock window once and can also build a quiz window and a result window. Its buttons either open a
 * password prompt with one of three stop modes or start the quiz, and enough correct answers let
 * the lock be hidden. Calls share state through fields: windowManager, lockShowing, a question
 * list whose head is always the current question, and the answer counters. hideAllDayLockView
 * removes windows but keeps them for reuse, while dismissAllViews also shuts down speech, which is
 * never recreated.
 */
package app.lock.floating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import lib.floating.window.touch.FloatingTouchListener;
import app.bean.SetQuestionBean;
import app.bean.TopicBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.GlobalToast;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.QuestionParser;
import com.xq.shoujisuo.utils.TimeRange;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 描述：全天锁管理器
 */
public class AllDayLockManager {

    private static final String LOG_TAG = "AllDayLockingWindowManager";
    /**
     * Obtained lazily by obtainWindowManager and set back to null by dismissAllViews. Click
     * handlers use it directly, so they only make sense while the windows it added are on screen.
     */
    private WindowManager windowManager;
    /**
     * Owning service, used for strings, colors, the application context and stopSelf when the lock
     * is stopped for good.
     */
    private final Service service;

    // 是否可以答题解锁
    private boolean answerUnlockAvailable = false;
    // 当前预先设置的回答问题正确对的个数
    private int requiredCorrectCount;
    // 当前回答问题的总数
    private int totalQuestionCount;

    // 转换过后的字符串形式时间
    private TextView remainingTimeText;
    /**
     * Inflated again on every showCountdownFloating call. It is removed, but not nulled, when the
     * lock window is shown.
     */
    private View countdownView;
    /**
     * Drag handler for the badge, built from the same countdownLayoutParams that were used to add
     * the badge.
     */
    private FloatingTouchListener touchListener;

    /**
     * Created in showAllDayLockView only when the quiz is enabled, and loadThemeSettings needs it
     * to already exist.
     */
    private Gson gson;
    // 答对题目的个数
    private int correctCount = 0;
    /**
     * One-based number shown for the question being displayed; showNextQuestion writes it and then
     * increments it.
     */
    private int questionIndex = 1;
    /**
     * Decides what the result page's continue and voice buttons do. It is true after a pass and
     * false after a failed attempt.
     */
    private boolean unlockSucceeded = false;
    /**
     * Read from the first theme setting entry. When true, the correct option is also marked after
     * a wrong choice.
     */
    private boolean highlightAnswers = true;
    /**
     * Created in the constructor and shut down and nulled in dismissAllViews, so every speak call
     * checks it for null first.
     */
    private TextToSpeech textToSpeech;

    /**
     * The head of the list is the current question. checkAnswerResult drops the head after each
     * answer, and a size of 1 means the last question.
     */
    private List<TopicBean> questions;
    private RelativeLayout topBgLayout;
    private RelativeLayout unlockBgLayout;
    /**
     * Inflated once in showAllDayLockView and kept through hide and show cycles, so its listeners
     * and views are reused.
     */
    private View allTimeLockView;
    /**
     * Built once by initLayoutParams and shared by the lock, quiz and result windows, so all three
     * cover the same full-screen area.
     */
    private WindowManager.LayoutParams lockLayoutParams;
    private View answerView;
    private AppCompatTextView topicText;
    private AppCompatTextView questionNumberText;
    private TitleBar titleBar;
    private AppCompatTextView tipsText;
    private AppCompatButton firstOptionButton;
    private AppCompatButton secondOptionButton;
    private AppCompatButton thirdOptionButton;
    private View resultView;
    private LinearLayout resultBottomLayout;
    private LinearLayout resultTopLayout;
    private AppCompatTextView resultTitleText;
    private AppCompatImageView playVoiceImage;
    private AppCompatTextView resultSubtitleText;
    private AppCompatImageView resultImage;
    private AppCompatButton resultBackButton;
    private AppCompatButton resultContinueButton;
    private LinearLayout bottomBgLayout;
    private AppCompatButton allTimeUnlockButton;
    private AppCompatButton continueButton;
    private AppCompatButton answerUnlockButton;
    private LinearLayout countdownBgLayout;
    /**
     * Last alpha fraction applied to the badge background. applyCountdownTransparency compares it
     * with the stored setting to skip repeated tinting.
     */
    private float overlayTransparency;
    private WindowManager.LayoutParams countdownLayoutParams;
    private AppCompatTextView lastTimeText;
    private ImageView unlockBackImage;
    private AppCompatButton onlyThisUnlockButton;
    private AppCompatButton onlyDayUnlockButton;
    private AppCompatButton allDayUnlockButton;
    private AppCompatTextView jumpPromptText;
    /**
     * Set to true only after the lock window is added without an exception, and back to false when
     * the lock is hidden or dismissed.
     */
    private boolean lockShowing = false;
    /**
     * The most recent password prompt. Each requestPasswordToStop call replaces it, and hide and
     * dismiss close it.
     */
    private PasswordWindowManager passwordWindow;


    /**
     * The speech engine starts asynchronously, so speak calls made before its callback runs depend
     * on the engine being ready.
     */
    public AllDayLockManager(Service service) {
        this.service = service;
        this.overlayTransparency = 0.5f; // 默认透明度
        // tts 初始化. The callback can run after dismissAllViews has set textToSpeech to null, so it
        // is checked again inside it.
        textToSpeech = new TextToSpeech(service.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                // 设置为系统默认语言
                int result = textToSpeech.setLanguage(Locale.getDefault());
                // Only the two plain availability results count as success; any other language
                // result is logged as a failure.
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                    Log.i(LOG_TAG, "全天锁 - TTS语音初始化失败");
                }
            }
        });
    }

    /**
     * 答题按钮第三个按钮的点击事件
     *
     * @param view v
     */
    private void onThirdOptionClick(View view) {
        // 检查所选答案并显示结果
        if (thirdOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            // A right choice gets the tick background and adds one to correctCount, which
            // checkAnswerResult compares with requiredCorrectCount at the end.
            thirdOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            correctCount++;
        } else {
            // A wrong choice gets the cross. markAnswerChecked may then add the tick to the
            // correct option.
            thirdOptionButton.setBackgroundResource(R.mipmap.no_icon);
        }
        // 显示下一题按钮并禁用所有题目，防止更改答案
        markAnswerChecked();
    }

    /**
     * 下一题的点击事件
     *
     * @param view v
     */
    private void onSecondOptionClickBack(View view) {
        // Handler for the continue button, which becomes visible only after an option has been
        // picked.
        checkAnswerResult();
    }

    /**
     * 问答解锁的点击事件
     *
     * @param view v
     */
    private void onAnswerUnlockClick(View view) {
        // False until loadQuestions succeeds, and false again after a failed attempt, so the
        // button does nothing while no questions are loaded.
        if (answerUnlockAvailable) {
            // 如果是第一次进入，默认设置问题的个数要求
            if (CacheToolsUtil.getInstance().getString("themeSetting") == "") {
                // Seeds the theme setting with one default entry built from (5, 5, true), the same
                // default that loadThemeSettings falls back to.
                List<SetQuestionBean> beanArrayList = new ArrayList<>();
                Gson gson = new Gson();
                beanArrayList.add(new SetQuestionBean(5, 5, true));
                String questions = gson.toJson(beanArrayList);
                CacheToolsUtil.getInstance().putString("themeSetting", questions);
            }
            // 显示答题对话框部分内容
            if (answerView.getParent() == null) {
                // Adding a view that already has a parent makes WindowManager throw, so the quiz
                // is added only when it is not already showing.
                windowManager.addView(answerView, lockLayoutParams);

                // 重置之前可能存在的答题背景样式
                firstOptionButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                secondOptionButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                thirdOptionButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            }
        }
    }

    /**
     * 解锁样式的点击事件
     *
     * @param view v
     */
    private void showUnlockBackView(View view) {
        // Swaps the top panel for the unlock-choice panel inside the same lock window.
        topBgLayout.setVisibility(View.GONE);
        unlockBgLayout.setVisibility(View.VISIBLE);

        // 根据离底部的布局动态修改上下两块位置
        int totalHeight = unlockBgLayout.getMeasuredHeight();
        ViewGroup.LayoutParams params = bottomBgLayout.getLayoutParams();
        params.height = totalHeight;
        bottomBgLayout.setLayoutParams(params);
    }

    /**
     * 上一级的点击事件
     *
     * @param view v
     */
    private void showTopBackView(View view) {
        // Reverses showUnlockBackView and sizes the bottom block back to the top panel's measured
        // height.
        topBgLayout.setVisibility(View.VISIBLE);
        unlockBgLayout.setVisibility(View.GONE);

        // 根据离底部的布局动态修改上下两块位置
        int totalHeight = topBgLayout.getMeasuredHeight();
        ViewGroup.LayoutParams params = bottomBgLayout.getLayoutParams();
        params.height = totalHeight;
        bottomBgLayout.setLayoutParams(params);
    }

    /**
     * 此次解锁
     *
     * @param view v
     */
    private void lockOnlyThisTime(Context context, View view) {
        // 此次解锁
        requestPasswordToStop(context, 1);
    }

    /**
     * 今日解锁
     *
     * @param view v
     */
    private void lockOnlyThisDay(Context context, View view) {
        // 今日解锁
        requestPasswordToStop(context, 2);
    }

    /**
     * 全天解锁
     *
     * @param view v
     */
    private void lockAllDay(Context context, View view) {
        // 全天解锁
        requestPasswordToStop(context, -1);
    }

    /**
     * 请求屏幕上方悬浮窗权限
     *
     * @param context 上下文Service
     */
    private void requestOverlayPermission(Context context) {
        // Opens the system "draw over other apps" settings page for this package so the user can
        // grant overlay permission.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
        // The context is a Service rather than an Activity, so starting an activity from it needs
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 重置答题状态并重新加载题目
     */
    private void restartQuiz() {
        // 初始化题目组件状态
        unlockSucceeded = true;
        // Resets the score and numbering for a fresh round. unlockSucceeded is set to true here,
        // which callers may overwrite afterwards.
        correctCount = 0;
        questionIndex = 1;

        // 隐藏下一题按钮
        continueButton.setVisibility(View.GONE);
        // showNextQuestion may have changed the label to "finish" on the last question, so it is
        // set back to "next".
        continueButton.setText("下一题");
        // Draws a new random set of questions at the stored difficulty index. This also shows the
        // first question and updates answerUnlockAvailable and the button looks.
        loadQuestions(totalQuestionCount, CacheToolsUtil.getInstance().getInt("difInt", 0));

        // Removes the tick and cross marks left from the last answer.
        firstOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);
        secondOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);
        thirdOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);

        // Re-enables the options, which markAnswerChecked disabled after the previous answer.
        firstOptionButton.setEnabled(true);
        secondOptionButton.setEnabled(true);
        thirdOptionButton.setEnabled(true);

        // Clears any prompt text left from the previous question.
        jumpPromptText.setText("");
    }

    /**
     * 初始化布局参数
     */
    private void initLayoutParams() {
        // Built only once, so later calls keep the size that was measured the first time.
        if (lockLayoutParams != null) {
            return;
        }

        lockLayoutParams = new WindowManager.LayoutParams();

        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lockLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lockLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The window does not take key focus. The layout flags let it start at the screen origin
        // and extend past the decor insets.
        lockLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // getRealMetrics includes the system bars, so the sizes cover the whole physical screen.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics); // 使用getRealMetrics获取真实屏幕尺寸

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Uses the short side as width and the long side as height, so the window always has
        // portrait proportions. For example, a 2400×1080 landscape reading gives width 1080 and
        // height 2400.
        int minWidth = Math.min(width, height);
        int maxHeight = Math.max(width, height);

        lockLayoutParams.width = minWidth;
        lockLayoutParams.height = maxHeight;

        // Anchored at the top-left corner with a zero offset, so the window starts at the screen
        // origin.
        lockLayoutParams.gravity = Gravity.START | Gravity.TOP;  // Int:8388659
        lockLayoutParams.x = 0;
        lockLayoutParams.y = 0;
        // The translucent pixel format allows transparent areas in the lock layouts.
        lockLayoutParams.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * 根据解锁类页面的高度动态修改上下两块的高度
     */
    private void syncTopHeight() {
        // 获取总高度
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures both panels with unspecified specs before any layout pass, so their measured
        // heights can be read right away here and later by the two panel-switch handlers.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topBgLayout.measure(widthMeasureSpec, heightMeasureSpec);
        unlockBgLayout.measure(widthMeasureSpec, heightMeasureSpec);
        // 根据离底部的布局动态获取控件的高度
        int totalHeight = topBgLayout.getMeasuredHeight();

        // 应用高度到布局参数中
        ViewGroup.LayoutParams params = bottomBgLayout.getLayoutParams();
        // The top panel is the one shown first, so the bottom block starts out matching its
        // height.
        params.height = totalHeight;
        bottomBgLayout.setLayoutParams(params);
    }

    /**
     * 请求输入密码解锁
     * 解锁成功后，根据停止方式隐藏当前窗口或停止服务
     *
     * @param mode 具体停止方式（-1:全天解锁、1:此次解锁、2:今日解锁）
     */
    private void requestPasswordToStop(final Context context, final int mode) {
        // Builds a new prompt for each request. Its callback captures mode, so the prompt for each
        // button applies that button's mode.
        passwordWindow = new PasswordWindowManager(context, windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onCancelClicked() {
                // 隐藏密码输入窗口
                passwordWindow.hidePasswordWindow();
            }

            @Override
            public void onPasswordSuccess() {
                // Mode 1 saves today's date and state 0, then hides the lock while the service
                // keeps running.
                if (mode == 1) {
                    // 记录关闭日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String formattedDate = sdf.format(new Date());
                    CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate", formattedDate);
                    // 记录现在将关闭此解锁的类型
                    CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", 0);

                    GlobalToast.show(context, "已临时停止锁定，将在下次计时结束后重新锁定");

                    hideAllDayLockView();
                } else if (mode == 2) {
                    // 记录关闭日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String formattedDate = sdf.format(new Date());
                    CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate", formattedDate);
                    // 记录现在将关闭此解锁的类型
                    CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", 1);

                    GlobalToast.show(context, "今日已停止，全天锁将在次日重新启动");

                    hideAllDayLockView();
                } else {
                    // Any other mode, used here as -1, turns off the stored on-switch and stops
                    // the service itself.
                    CacheToolsUtil.getInstance().putBoolean("openTheAllDayUnlock", false);

                    // 输入密码成功，停止全天锁服务
                    GlobalToast.show(context, "已停止全天锁");
                    service.stopSelf();
                }
            }
        });
        Log.d("PasswordWindowManager", "全天锁打开密码锁定窗口");

        // The prompt is shown right after it is built; the callbacks above run only when the user
        // acts on it.
        passwordWindow.showPasswordWindow();
    }

    /**
     * 显示答题的下一个
     */
    private void showNextQuestion() {
        // 最后一题时，按钮显示为完成
        if (questions.size() == 1) {
            // With one question left, the continue button reads "finish" instead of "next".
            continueButton.setText(R.string.change_password_finish);
        }
        // Shows the current number, and the increment below prepares the number for the next
        // question.
        questionNumberText.setText("" + questionIndex);
        topicText.setText(questions.get(0).getTopic());
        // Reads the first three options of the head question, so every question needs at least
        // three. When this runs inside loadQuestions, an exception here is caught there and the
        // quiz is disabled.
        firstOptionButton.setText(questions.get(0).getOptionsList().get(0));
        secondOptionButton.setText(questions.get(0).getOptionsList().get(1));
        thirdOptionButton.setText(questions.get(0).getOptionsList().get(2));

        questionIndex++;
    }


    /**
     * Static accessors that the anonymous title bar listener uses to reach this instance's fields.
     */
    public static Service getService(AllDayLockManager allDayLockManager) {
        return allDayLockManager.service;
    }

    /**
     * 应用透明度设置
     */
    private void applyCountdownTransparency() {
        // Skips the work when the stored setting equals the value applied last.
        // showCountdownFloating resets the field to 0.5, so a stored 0.5 leaves the newly inflated
        // background as the layout made it.
        if (overlayTransparency == CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)) {
            return;
        }

        // 确保透明度在合理范围内
        float transparency = Math.max(0.2f, Math.min(0.8f, CacheToolsUtil.getInstance().getFloat("countdownTransparencyFloating", 0.5f)));
        // Converts the fraction to an 8-bit alpha by truncation. For example, 0.5 gives 127, and a
        // stored 0.9 is clamped to 0.8 and gives 204.
        int alpha = (int) (255 * transparency);

        // 应用透明度到背景
        int overlayColor = Color.argb(alpha, 0, 0, 0);
        // SRC_IN keeps the background's shape but fills it with black at the computed alpha.
        countdownBgLayout.getBackground().setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SRC_IN));

        // Stores the clamped value. If the stored setting is out of range, for example 0.9, it
        // never equals the field, so the tint is applied again on every call.
        overlayTransparency = transparency;
    }

    public static PasswordWindowManager getPasswordWindow(AllDayLockManager allDayLockManager) {
        return allDayLockManager.passwordWindow;
    }

    /**
     * 同步刷新非可用时间段下一段可开始时间的文案
     *
     * @param nextRange 下一段非可用时间段
     */
    private void updateNextRangeText(TimeRange nextRange) {
        // Does nothing until the lock layout has been inflated.
        if (allTimeLockView == null) return;
        lastTimeText = allTimeLockView.findViewById(R.id.tv_floating_today_last_time);
        // With no upcoming locked period a fixed tip is shown; otherwise the range's toString text
        // follows a "next available time" prefix.
        if (nextRange == null) {
            lastTimeText.setText(R.string.limit_lock_app_tips_st);
        } else {
            lastTimeText.setText("下次可用时间" + nextRange.toString());
        }
    }

    public static View getAnswerView(AllDayLockManager allDayLockManager) {
        return allDayLockManager.answerView;
    }

    public static WindowManager getWindowManager(AllDayLockManager allDayLockManager) {
        return allDayLockManager.windowManager;
    }

    /**
     * Lets the title bar listener reset the quiz after it closes the quiz window.
     */
    public static void restartQuizFromPassword(AllDayLockManager allDayLockManager) {
        allDayLockManager.restartQuiz();
    }

    /**
     * 作答后标识正确答案并禁用所有选项
     */
    private void markAnswerChecked() {
        // 显示下一题按钮
        continueButton.setVisibility(View.VISIBLE);
        // When highlighting is on, the option equal to the correct answer also gets a tick, so
        // after a wrong pick the user sees both marks.
        if (highlightAnswers) {
            // 标识出正确的答案
            if (firstOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                firstOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (secondOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                secondOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            }
            if (thirdOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
                thirdOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            }
        }
        // Disables all options so each question is answered only once; the continue button is then
        // the only way forward.
        firstOptionButton.setEnabled(false);
        secondOptionButton.setEnabled(false);
        thirdOptionButton.setEnabled(false);
    }

    /**
     * 检查答案结果
     */
    private void checkAnswerResult() {
        // 如果题目全部答完
        if (questions.size() == 1) {
            // A pass needs at least requiredCorrectCount correct answers. For example, with 3
            // required out of 5, scores of 3, 4 or 5 unlock.
            if (correctCount >= requiredCorrectCount) {
                unlockSucceeded = true;
                resultTitleText.setText(R.string.answer_unlocked_successfully);
                resultTitleText.setTextColor(service.getColor(R.color.common_floating_text_color));
                // The stored post-quiz action setting only changes the subtitle text here; the
                // button label is the same in both cases.
                if (CacheToolsUtil.getInstance().getInt("actionAfterTheAnswerIsCompleted", 0) == 1) {
                    resultSubtitleText.setText(service.getString(R.string.answer_unlocked_succeed_st));
                } else {
                    resultSubtitleText.setText(service.getString(R.string.play_all_time_period_start));
                }

                resultImage.setImageResource(R.mipmap.success_icon);
                resultBackButton.setVisibility(View.GONE);
                resultContinueButton.setText(R.string.start_playing);

                // 文字转语音
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) && textToSpeech != null) {
                    textToSpeech.speak(service.getString(R.string.answer_unlocked_succeed),
                            TextToSpeech.QUEUE_ADD, null,
                            "answerTheQuestionSuccessfully");
                }
            } else {
                // Failure page: it shows a back button and greys the continue button. restartQuiz
                // below may give it its active look back.
                resultTitleText.setText(R.string.failed_to_unlock_the_answer);
                resultTitleText.setTextColor(Color.RED);
                resultSubtitleText.setText(service.getString(R.string.please_answer_the_question_carefully));
                resultImage.setImageResource(R.mipmap.fail_icon);
                resultBackButton.setVisibility(View.VISIBLE);
                resultBackButton.setText(R.string.comeBack);

                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setTextColor(Color.BLACK);

                // 更改时间段不支持出题了
                answerUnlockAvailable = false;

                // Loads a new question set for the next attempt. If that succeeds,
                // answerUnlockAvailable is true again, so the continue button can reopen the quiz.
                restartQuiz();
                // restartQuiz sets unlockSucceeded to true, so it is cleared after the call to
                // keep the result page in failure mode.
                unlockSucceeded = false;

                // 文字转语音
                if (CacheToolsUtil.getInstance().getBoolean("playSoundFlag", true) && textToSpeech != null) {
                    textToSpeech.speak(service.getString(R.string.answer_unlocked_fall),
                            TextToSpeech.QUEUE_ADD, null,
                            "failure");
                }
            }

            // 移除答题的样式，展示问答结果
            windowManager.removeView(answerView);
            // The result page replaces the quiz and uses the same full-screen parameters.
            windowManager.addView(resultView, lockLayoutParams);
        } else {
            // 否则，移除第一个作答的题目
            questions.remove(0);
            // 初始化各种颜色的设置
            firstOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);
            // Resets marks and re-enables the options before the next question is shown.
            secondOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);
            thirdOptionButton.setBackgroundResource(com.xq.shoujisuo.R.drawable.time_out_unlock_btn);

            firstOptionButton.setEnabled(true);
            secondOptionButton.setEnabled(true);
            thirdOptionButton.setEnabled(true);

            // Clears the prompt text before the next question.
            jumpPromptText.setText("");
            // 隐藏下一题按钮
            continueButton.setVisibility(View.GONE);

            // Shows the question that is now at the head of the list, after the answered one was
            // removed.
            showNextQuestion();
        }

        // 重置下一题按钮状态
        continueButton.setEnabled(true);
    }

    /**
     * 格式化持续时间
     *
     * @param seconds 秒数
     * @return 格式化后的时间字符串
     */
    private String formatDuration(long seconds) {
        // Hours are not wrapped at 24. For example, 3725 s gives "01:02:05", 125 s gives "02:05",
        // and 90000 s gives "25:00:00".
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;
        long remainingSeconds = seconds % 60;

        // The hours field appears only when there is at least one full hour, so shorter times use
        // the mm:ss form.
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
        } else {
            return String.format("%02d:%02d", minutes, remainingSeconds);
        }
    }

    /**
     * 加载设置
     */
    private void loadThemeSettings() {
        // 获取题目数目
        List<SetQuestionBean> beanArrayList = new ArrayList<>();
        // Builds the default setting used when nothing has been stored under "themeSetting".
        beanArrayList.add(new SetQuestionBean(5, 5, true));
        String defaultQuestions = gson.toJson(beanArrayList);
        // 获取主题设置
        String questionsJson = CacheToolsUtil.getInstance().getString("themeSetting", defaultQuestions);
        if (questionsJson != null) {
            Type listType = new TypeToken<List<SetQuestionBean>>() {
            }.getType();
            // Parses the JSON into a list. Only its first entry supplies the required count, the
            // total and the highlight switch.
            List<SetQuestionBean> questionList = gson.fromJson(questionsJson, listType);
            requiredCorrectCount = questionList.get(0).getCorrectNum();
            totalQuestionCount = questionList.get(0).getAnswerNum();
            highlightAnswers = questionList.get(0).isShowAnswer();
            // Shows the requirement to the user, for example "need 3 correct out of 5".
            if (questionList.size() != 0) {
                // 更新提示文本
                tipsText.setText("需答对" + requiredCorrectCount + "题，共" + totalQuestionCount + "题");
            }
        }

    }

    /**
     * 加载问答题目
     *
     * @param mAnswerNum 回答的题目总数
     * @param mGrade     回答对题目年级
     */
    private void loadQuestions(int mAnswerNum, int mGrade) {
        // 加载题目;取出当前全天锁支持时间段设置的问答题目个数和类型
        questions.clear();
        // Everything that can fail while loading or showing a question is inside this try block,
        // so any exception ends in the disabled state below.
        try {
            // A difficulty index beyond the known grades, or a non-positive question count,
            // disables the quiz and greys both unlock buttons with a tip label.
            if (mGrade >= Constant.GRADES.size() || mAnswerNum <= 0) {
                Log.i("onFail", "请求题目无效！");
                // 更改时间段不支持出题了
                answerUnlockAvailable = false;

                answerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                answerUnlockButton.setText(R.string.topic_tips);
                answerUnlockButton.setTextColor(Color.BLACK);

                resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
                resultContinueButton.setText(R.string.topic_tips);
                resultContinueButton.setTextColor(Color.BLACK);
            } else {
                // Replaces the cleared list with a new list of random questions from the grade's
                // file, and then shows the first question.
                questions = QuestionParser.loadRandomTopics(service.getApplicationContext(), Constant.GRADE_FILES.get(mGrade), mAnswerNum);
                showNextQuestion();
                // Availability is set only after the first question was shown without an
                // exception.
                answerUnlockAvailable = true;

                answerUnlockButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                answerUnlockButton.setText(R.string.answer_unlock);
                answerUnlockButton.setTextColor(Color.WHITE);

                resultContinueButton.setBackgroundResource(R.drawable.pro_setting_btn_bg);
                resultContinueButton.setText(R.string.continue_to_answer);
                resultContinueButton.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            // Any exception while loading or showing leaves the same disabled state as an invalid
            // request.
            Log.i("onFail", " " + e.getMessage());

            answerUnlockAvailable = false;
            answerUnlockButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            answerUnlockButton.setText(R.string.topic_tips);
            answerUnlockButton.setTextColor(Color.BLACK);

            resultContinueButton.setBackgroundResource(R.drawable.time_out_unlock_btn);
            resultContinueButton.setText(R.string.topic_tips);
            resultContinueButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * 获取 WindowManager 实例
     */
    private WindowManager obtainWindowManager(Context context) {
        // Double-checked locking, so only one manager is obtained even if two threads call this at
        // the same time.
        if (windowManager == null) {
            synchronized (this) {
                // A null context leaves the field null, and callers then return early.
                if (windowManager == null && context != null) {
                    windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                }
            }
        }
        return windowManager;
    }

    /**
     * 判断是否拥有权限
     *
     * @param context 上下文 Context
     * @return true：已拥有，false：未拥有
     */
    private boolean canDrawOverlays(Context context) {
        // Overlay permission check; the lock and the badge ask for permission instead of showing
        // when it is missing.
        return Settings.canDrawOverlays(context);
    }


    /**
     * 初始化回答问题的结果布局界面
     *
     * @param inflater 布局inflater
     */
    private void inflateResultView(LayoutInflater inflater) {
        // Inflated with no parent because the view is added later as its own window.
        resultView = inflater.inflate(R.layout.answer_unlock_result_activity, null);

        resultBottomLayout = resultView.findViewById(R.id.ll_result_bottom_bg);
        resultTopLayout = resultView.findViewById(R.id.rl_result_top_bg);
        resultTitleText = resultView.findViewById(R.id.tv_result_title);
        playVoiceImage = resultView.findViewById(R.id.iv_result_play_voice);
        resultSubtitleText = resultView.findViewById(R.id.tv_floating_subtitle);
        resultImage = resultView.findViewById(R.id.iv_result_image);
        resultBackButton = resultView.findViewById(R.id.btn_answer_result_back);
        resultContinueButton = resultView.findViewById(R.id.btn_answer_continue);

        // Wires the voice replay, back and continue buttons of the result page.
        playVoiceImage.setOnClickListener(this::onPlayVoiceClick);
        resultBackButton.setOnClickListener(this::onResultBackClick);
        resultContinueButton.setOnClickListener(this::onResultContinueClick);

        // 根据顶部布局动态获取控件的高度
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the top block with unspecified specs so its height is known before layout.
        resultTopLayout.measure(widthMeasureSpec, heightMeasureSpec);

        // The top block's measured height is used as the width of both blocks, and the bottom
        // block is 1.05 times that tall. For example, 400 px gives widths of 400 and a bottom
        // height of 420.
        int totalWidth = resultTopLayout.getMeasuredHeight();

        // 应用高度到布局参数中
        ViewGroup.LayoutParams topParams = resultTopLayout.getLayoutParams();
        topParams.width = totalWidth;
        resultTopLayout.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = resultBottomLayout.getLayoutParams();
        bottomParams.width = totalWidth;
        bottomParams.height = (int) (totalWidth * 1.05);
        resultBottomLayout.setLayoutParams(bottomParams);
    }

    /**
     * 初始化回答问题的布局界面
     *
     * @param inflater 布局inflater
     */
    private void inflateAnswerView(LayoutInflater inflater) {
        // Inflated again on each showAllDayLockView call when the quiz is enabled. The option and
        // continue fields point at the newest copy.
        answerView = inflater.inflate(R.layout.answer_unlock_activity, null);

        titleBar = answerView.findViewById(R.id.tb_answer_unlock_title);
        questionNumberText = answerView.findViewById(R.id.tv_answer_unlock_question_number);
        tipsText = answerView.findViewById(R.id.tv_answer_unlock_tips_text);
        topicText = answerView.findViewById(R.id.tv_answer_unlock_topic);
        jumpPromptText = answerView.findViewById(R.id.tv_jump_prompt); // 获取提示TextView
        firstOptionButton = answerView.findViewById(R.id.btn_answer_unlock_st);
        secondOptionButton = answerView.findViewById(R.id.btn_answer_unlock_nd);
        thirdOptionButton = answerView.findViewById(R.id.btn_answer_unlock_rd);
        continueButton = answerView.findViewById(R.id.btn_continue);

        // Each option checks its own text against the correct answer; continue moves on to the
        // next question or to the result.
        firstOptionButton.setOnClickListener(this::onFirstOptionClick);
        secondOptionButton.setOnClickListener(this::onSecondOptionClick);
        thirdOptionButton.setOnClickListener(this::onThirdOptionClick);
        continueButton.setOnClickListener(this::onSecondOptionClickBack);

        // The title bar's back action closes the quiz window and starts a new round with new
        // questions.
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                // 回答问题触屏返回按钮，直接关闭回答问题页面
                getWindowManager(AllDayLockManager.this).removeView(getAnswerView(AllDayLockManager.this));

                restartQuizFromPassword(AllDayLockManager.this);
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }


    /**
     * 问答结束后的文字转语音
     *
     * @param view v
     */
    private void onPlayVoiceClick(View view) {
        if (textToSpeech != null) {
            // Replays the success or failure message, whichever matches the last result.
            if (unlockSucceeded) {
                textToSpeech.speak(service.getString(R.string.answer_unlocked_succeed), TextToSpeech.QUEUE_ADD, null, "answerTheQuestionSuccessfully");
            } else {
                textToSpeech.speak(service.getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD, null, "failure");
            }
        }
    }


    /**
     * 问答结果页返回按钮的点击事件
     *
     * @param view v
     */
    private void onResultBackClick(View view) {
        // Only removes the result page, so the lock window underneath stays visible.
        windowManager.removeView(resultView);
    }


    /**
     * 问答结果页继续按钮的点击事件
     *
     * @param view v
     */
    private void onResultContinueClick(View view) {
        // After a pass, takes the same path as the "this time" password mode: saves today's date
        // with state 0 and hides the lock.
        if (unlockSucceeded) {
            windowManager.removeView(resultView);
            // 记录关闭日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String formattedDate = sdf.format(new Date());
            CacheToolsUtil.getInstance().putString("closeAllDayUnlockDate", formattedDate);
            // 记录现在将关闭此解锁的类型
            CacheToolsUtil.getInstance().putInt("theAllDayUnlockState", 0);

            GlobalToast.show(service.getApplicationContext(), "已临时停止锁定，将在下次计时结束后重新锁定");

            hideAllDayLockView();
        } else {
            // After a failure, the quiz can be reopened only if a new question set was loaded.
            if (answerUnlockAvailable) {
                windowManager.removeView(resultView);

                // 显示答题对话框
                windowManager.addView(answerView, lockLayoutParams);
            }
        }
    }

    /**
     * 点击答题第一个按钮
     *
     * @param view v
     */
    private void onFirstOptionClick(View view) {
        // 检查所选答案并显示结果
        if (firstOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            // Same check as the third option, applied to the first button.
            firstOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            correctCount++;
        } else {
            firstOptionButton.setBackgroundResource(R.mipmap.no_icon);
        }
        // 显示下一题按钮并禁用所有题目，防止更改答案
        markAnswerChecked();
    }

    /**
     * 点击答题第二个按钮
     *
     * @param view v
     */
    private void onSecondOptionClick(View view) {
        // 检查所选答案并显示结果
        if (secondOptionButton.getText().equals(questions.get(0).getCorrectAnswer())) {
            // Same check as the third option, applied to the second button.
            secondOptionButton.setBackgroundResource(R.mipmap.yes_icon);
            correctCount++;
        } else {
            secondOptionButton.setBackgroundResource(R.mipmap.no_icon);
        }
        // 显示下一题按钮并禁用所有题目，防止更改答案
        markAnswerChecked();
    }

    /**
     * 关闭所有悬浮窗
     */
    public void dismissAllViews() {
        // 停止 TextToSpeech; the manager ends with its service
        if (textToSpeech != null) {
            // Shuts down the speech engine for good, since no other code path creates it again.
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        if (windowManager != null) {
            try {
                // isAttachedToWindow keeps removeView from being called for a window that is no
                // longer shown.
                if (allTimeLockView != null && allTimeLockView.isAttachedToWindow()) {
                    windowManager.removeView(allTimeLockView);
                    allTimeLockView = null;
                }
                if (countdownView != null && countdownView.isAttachedToWindow()) {
                    windowManager.removeView(countdownView);
                    countdownView = null;
                }

                // Closes the password prompt and any quiz or result window as well, so none of
                // them stays on screen after the lock is gone.
                if (passwordWindow != null) passwordWindow.hidePasswordWindow();
                // The quiz windows go too, or one could outlive the lock.
                for (View quizView : new View[]{answerView, resultView}) {
                    if (quizView != null && quizView.getParent() != null) windowManager.removeView(quizView);
                }

                // 重置状态
                lockShowing = false;

                // The next show call obtains the window manager again. If an exception is thrown
                // earlier in the try block, this line and the lockShowing reset are skipped.
                windowManager = null;
            } catch (Exception e) {
                Log.e(LOG_TAG, "去除全天锁全部悬浮窗失败: " + e.getMessage());
            }
        }
    }

    /**
     * 更新时间文本
     *
     * @param remainingTime 剩余时间（秒）
     */
    public void updateRemainingTime(long remainingTime) {
        // 更新剩余时间为格式化的文本 (no badge without overlay permission)
        if (remainingTimeText != null) remainingTimeText.setText(formatDuration(remainingTime));
    }

    /**
     * 显示计时倒计时悬浮窗
     */
    public void showCountdownFloating(Context context) {
        // Without overlay permission, the settings page is opened and nothing is shown.
        if (!canDrawOverlays(context)) {
            requestOverlayPermission(context);
            return;
        }
        windowManager = obtainWindowManager(context);
        if (windowManager == null) {
            Log.e(LOG_TAG, "全天锁WindowManager为空！");
            return;
        }

        // Builds a new badge on every call, which replaces the fields for the old view and
        // background.
        countdownView = LayoutInflater.from(context).inflate(R.layout.count_down_floating, null);
        countdownBgLayout = countdownView.findViewById(R.id.ll_count_down_bg);
        remainingTimeText = countdownView.findViewById(R.id.tv_time_remaining);
        // 新加载的背景尚未着色，恢复为默认透明度
        overlayTransparency = 0.5f;

        // Applies the stored tint to the newly inflated background, comparing it with the 0.5 that
        // was just set.
        applyCountdownTransparency(); // 应用透明度

        // 设置计时器 LayoutParams
        final int layoutType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // A wrap-content window that does not take focus, so touches around the badge go through
        // to other apps.
        countdownLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Placed at the right edge and centered vertically, where the drag listener takes over.
        countdownLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        // 使用新的参数初始化触摸监听器
        touchListener = new FloatingTouchListener(windowManager, countdownLayoutParams, false);
        countdownView.setOnTouchListener(touchListener);

        try {
            // 使用主窗口的 windowManager 添加计时悬浮窗
            windowManager.addView(countdownView, countdownLayoutParams);
        } catch (Exception e) {
            // Add failures are only logged, so isCountdownShowing then reports false.
            Log.e(LOG_TAG, "全天锁显示计时悬浮窗失败: " + e.getMessage());
        }
    }

    /**
     * 显示全天锁
     *
     * @param context 上下文Service
     */
    public void showAllDayLockView(Context context, TimeRange timeRange) {
        // Calling again while the lock is shown only refreshes the next-range text.
        if (lockShowing) {
            // 如果已经显示,仅更新下一段非可用时间段文案
            refreshNextRange(timeRange);
            return;
        }

        if (!canDrawOverlays(context)) {
            requestOverlayPermission(context);
            return;
        }

        windowManager = obtainWindowManager(context);
        if (windowManager == null) {
            return;
        }

        // 如果计时悬浮窗正在显示，先移除
        if (countdownView != null && countdownView.isAttachedToWindow()) {
            // The badge is removed before the lock is added, so it is not shown above the lock;
            // its field keeps the removed view.
            windowManager.removeView(countdownView);
        }

        // 初始化布局参数
        initLayoutParams();

        // Inflated and looked up only the first time; later shows reuse these views and their
        // state.
        if (allTimeLockView == null) {
            // 加载全天锁悬浮窗布局
            allTimeLockView = LayoutInflater.from(context).inflate(R.layout.floating_all_time_locked, null);
            // 初始化关于顶部区域的布局组件
            topBgLayout = allTimeLockView.findViewById(R.id.rl_floating_top_bg);
            lastTimeText = allTimeLockView.findViewById(R.id.tv_floating_today_last_time);
            allTimeUnlockButton = allTimeLockView.findViewById(R.id.btn_floating_all_time_unlock);
            // 初始化关于底部区域的布局组件
            bottomBgLayout = allTimeLockView.findViewById(R.id.ll_floating_bottom_bg);
            // 答题解锁按钮
            answerUnlockButton = allTimeLockView.findViewById(R.id.btn_all_time_answer_unlock);
            // 初始化关于解锁区域的布局组件
            unlockBgLayout = allTimeLockView.findViewById(R.id.rl_floating_unlock_bg);
            unlockBackImage = allTimeLockView.findViewById(R.id.iv_floating_unlock_back);
            onlyThisUnlockButton = allTimeLockView.findViewById(R.id.btn_floating_only_this_unlock);
            onlyDayUnlockButton = allTimeLockView.findViewById(R.id.btn_floating_only_day_unlock);
            allDayUnlockButton = allTimeLockView.findViewById(R.id.btn_floating_all_day_unlock);
        }


        // 判断时间段是否开启了问答解锁
        if (CacheToolsUtil.getInstance().getBoolean("whetherToEnableAnswerUnlock", false)) {
            // When the quiz is on, new quiz and result windows are built on each show, because of
            // the call order below.
            answerUnlockButton.setVisibility(View.VISIBLE);
            LayoutInflater quizInflater = LayoutInflater.from(service.getApplicationContext());
            // 初始化回答问题的布局界面
            inflateAnswerView(quizInflater);
            // 初始化回答问题的结果布局界面
            inflateResultView(quizInflater);

            // 初始化问答相关信息
            gson = new Gson();
            // gson has to exist before loadThemeSettings runs, and the list has to exist before
            // loadQuestions clears it.
            loadThemeSettings();

            questions = new ArrayList<>();
            // 拿到当前服务支持预设的问答问题
            loadQuestions(totalQuestionCount, CacheToolsUtil.getInstance().getInt("difInt", 0));
        } else {
            // With the quiz off, its button is hidden and no quiz views are built.
            answerUnlockButton.setVisibility(View.GONE);
        }

        // 根据顶部布局的高度动态修改底部布局的高度
        syncTopHeight();
        // 同步刷新非可用时间段下一段可开始时间的文案
        updateNextRangeText(timeRange);
        // 设置点击事件
        // 允许答题在非可用时间段解锁
        answerUnlockButton.setOnClickListener(view -> onAnswerUnlockClick(view));

        // 根据解锁方式切换样式
        allTimeUnlockButton.setOnClickListener(view -> showUnlockBackView(view));
        // 上一级的点击事件
        unlockBackImage.setOnClickListener(view -> showTopBackView(view));


        // 只解锁此次
        onlyThisUnlockButton.setOnClickListener(view -> lockOnlyThisTime(context, view));
        // 今日不再锁
        onlyDayUnlockButton.setOnClickListener(view -> lockOnlyThisDay(context, view));
        // 停止全天锁
        allDayUnlockButton.setOnClickListener(view -> lockAllDay(context, view));
        try {
            // lockShowing becomes true only when the add succeeds, so a failed add lets the next
            // call try again.
            windowManager.addView(allTimeLockView, lockLayoutParams);
            lockShowing = true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "显示全天锁非可用时间段悬浮窗失败: " + e.getMessage());
        }
    }

    /**
     * 同步刷新非可用时间段下一段可开始时间的文案
     *
     * @param timeRange 下一段非可用时间段
     */
    public void refreshNextRange(TimeRange timeRange) {
        // Ignored unless the lock is both inflated and showing.
        if (allTimeLockView != null && lockShowing) {
            updateNextRangeText(timeRange);
        }
    }

    /**
     * 判断计时器是否显示
     *
     * @return true:已显示
     */
    public boolean isCountdownShowing() {
        // True only while the badge view is attached to a window.
        return countdownView != null && countdownView.isAttachedToWindow();
    }

    /**
     * 隐藏全天锁
     */
    public void hideAllDayLockView() {
        // Does nothing when the lock is not showing, which also prevents removing the same view
        // twice.
        if (!lockShowing) {
            return;
        }
        if (windowManager != null && allTimeLockView != null) {
            try {
                // Removes the lock and then the password, quiz and result windows. The views are
                // kept so the next show can reuse the lock layout.
                windowManager.removeView(allTimeLockView);
                // 同时隐藏密码输入窗口
                if (passwordWindow != null) {
                    passwordWindow.hidePasswordWindow();
                }
                // 同时移除答题和答题结果窗口
                for (View quizView : new View[]{answerView, resultView}) {
                    if (quizView != null && quizView.getParent() != null) windowManager.removeView(quizView);
                }
                // 更新显示状态
                lockShowing = false;
            } catch (Exception e) {
                Log.e(LOG_TAG, "全天锁隐藏非可用时间段悬浮窗失败: " + e.getMessage());
            }
        }
    }
}

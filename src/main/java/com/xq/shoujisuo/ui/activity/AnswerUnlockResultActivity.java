/*
 * Shows the quiz outcome as a success or failure screen, chosen by the "answerResult" extra. The
 * layout's own state is the success view; initData changes the title, colour, image, back button
 * and continue label only on failure. Continue opens HomeActivity after a pass or a new
 * AnswerUnlockActivity after a fail, and finishes this screen either way. A TextToSpeech engine is
 * created in initData for the failure prompt and released in onDestroy.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

import java.util.Locale;

/**
 *    desc   : 答题解锁结果页过渡界面
 */
public final class AnswerUnlockResultActivity extends AppActivity {

    public LinearLayout bottomBackground; // 背景布局
    public LinearLayout topBackground; // 正方形布局
    public AppCompatTextView titleText; // 标题文本
    public AppCompatImageView playVoiceButton; // 播放语音按钮
    public AppCompatTextView subtitleText; // 副标题文本
    public AppCompatImageView resultImage; // 结果图片
    public AppCompatButton backButton; // 返回按钮
    public AppCompatButton continueButton; // 继续按钮
    /**
     * Set from the extra in initData; when the extra is absent, the default true makes the screen
     * show success.
     */
    public boolean answerCorrect; // 答题正确

    //语音对象
    public TextToSpeech tts = null;

    @Override
    public int getLayoutId() {
        return R.layout.answer_unlock_result_activity;
    }

    @Override
    public void initView() {
        bottomBackground = findViewById(R.id.ll_result_bottom_bg);
        topBackground = findViewById(R.id.rl_result_top_bg);
        titleText = findViewById(R.id.tv_result_title);
        playVoiceButton = findViewById(R.id.iv_result_play_voice);
        subtitleText = findViewById(R.id.tv_floating_subtitle);
        resultImage = findViewById(R.id.iv_result_image);
        backButton = findViewById(R.id.btn_answer_result_back);
        continueButton = findViewById(R.id.btn_answer_continue);
        setOnClickListener(playVoiceButton, backButton, continueButton);
    }

    @Override
    public void initData() {
        adjustBackgroundSize(); // 调整上下透明背景的大小
        initTts();
        Intent intent = getIntent();
        if (intent != null) {
            answerCorrect = intent.getBooleanExtra("answerResult", true);
        }

        if (!answerCorrect) {
            titleText.setText(R.string.failed_to_unlock_the_answer);
            titleText.setTextColor(Color.RED);
            resultImage.setImageResource(R.mipmap.fail_icon);
            backButton.setVisibility(View.VISIBLE);
            continueButton.setText(R.string.continue_to_answer);
        }
    }

    @Override
    public void onClick(View v) {
        // The voice prompt plays only on the failure screen; on success a tap on this button does
        // nothing.
        if (v == playVoiceButton && !answerCorrect) {
            // QUEUE_ADD plays repeated taps one after another instead of cutting off the prompt in
            // progress.
            tts.speak(AnswerUnlockResultActivity.this.getString(R.string.answer_unlocked_fall), TextToSpeech.QUEUE_ADD,
                    null, "failure");
        }
        if (v == backButton) {
            finish();
        }
        if (v == continueButton) {
            if (answerCorrect) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
            } else {
                // A failed attempt starts a new quiz instance, which reloads the settings and
                // begins with fresh counts.
                startActivity(new Intent(getActivity(), AnswerUnlockActivity.class));
            }
            finish();
        }
    }

    /**
     * 调整上下透明背景的大小
     */
    private void adjustBackgroundSize() {
        // 测量上透明背景布局的高度
        topBackground.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both specs are UNSPECIFIED, so the measured height is the height the top layout wants
        // for its content, with no limit from its parent.
        int keyboardLayoutHeight = topBackground.getMeasuredHeight();

        // 将上透明背景布局的宽度设为其高度
        ViewGroup.LayoutParams params = topBackground.getLayoutParams();
        // Setting the width to that height makes the top layout square; a measured 600 px, for
        // example, gives 600 by 600.
        params.width = keyboardLayoutHeight;
        topBackground.setLayoutParams(params);

        // 设置上下透明背景正方形
        ViewGroup.LayoutParams bgParams = bottomBackground.getLayoutParams();
        // The bottom layout is given the same square size as the top one.
        bgParams.height = keyboardLayoutHeight;
        bgParams.width = keyboardLayoutHeight;
        bottomBackground.setLayoutParams(bgParams);
    }

    //语音播报初始化及检查
    private void initTts() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Guards against onDestroy having already shut down the engine and cleared the
                    // field.
                    if (tts != null) {
                        int result = tts.setLanguage(Locale.US);
                        // Any other result from setLanguage, such as missing language data, shows
                        // the not-supported toast.
                        if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                            // 语言可用
                        } else {
                            // 当前语言不受支持
                            showToastResource(R.string.not_currently_supported);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // stop ends any speech in progress and shutdown releases the engine; clearing the field
        // makes the init callback's null check skip it.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }

}

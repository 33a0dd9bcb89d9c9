/*
 * Shows a lock screen with a voice prompt button and a way into password entry. initData sets the
 * bottom background's height to match the top layout and creates a TextToSpeech engine, which
 * onDestroy stops and releases. The password button opens EnterPasswordActivity without finishing
 * this screen.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

import java.util.Locale;

/**
 *    desc   : 悬浮框弹出解锁界面
 */
public class LockAppActivity extends AppActivity {

    public RelativeLayout topBackground; // 顶部背景
    public AppCompatImageView playVoiceButton; // 播放语音按钮
    public AppCompatButton answerUnlockButton; // 答题解锁按钮
    public AppCompatButton unlockButton; // 密码解锁按钮
    //语音对象
    public TextToSpeech tts = null;

    @Override
    public int getLayoutId() {
        return R.layout.floating_time_out_activity;
    }

    @Override
    public void initView() {
        topBackground = findViewById(R.id.rl_floating_top_bg);
        playVoiceButton = findViewById(R.id.iv_floating_play_voice);
        answerUnlockButton = findViewById(R.id.btn_floating_answer_unlock);
        unlockButton = findViewById(R.id.btn_floating_unlock);
        setOnClickListener(playVoiceButton, answerUnlockButton, unlockButton);
    }

    @Override
    public void initData() {
        adjustBottomHeight();
        initTts();
    }

    @Override
    public void onClick(View v) {
        if (v == playVoiceButton) {
            // QUEUE_ADD plays repeated taps in turn; "countdownTimeUp" is the utterance ID passed
            // to the engine.
            tts.speak(LockAppActivity.this.getString(R.string.tips_sound), TextToSpeech.QUEUE_ADD,
                    null, "countdownTimeUp");
        } else if (v == answerUnlockButton) {

        } else if (v == unlockButton) {
            // This screen is not finished, so it stays beneath the password screen.
            startActivity(new Intent(getActivity(), EnterPasswordActivity.class));
        }
    }

    /**
     * 调整底部透明背景的高度使其与上部背景高度一致
     */
    private void adjustBottomHeight() {
        // 测量 RelativeLayout 并获取其实际高度
        topBackground.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both specs are UNSPECIFIED, so this is the height the top layout wants for its own
        // content.
        int layoutHeight = topBackground.getMeasuredHeight();

        LinearLayout bottomLayout = findViewById(R.id.ll_floating_bottom_bg);
        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        // Only the height is copied and the bottom layout keeps its own width; a top height of 480
        // px, for example, makes the bottom 480 px tall.
        params.height = layoutHeight;
        bottomLayout.setLayoutParams(params);
    }

    //语音播报初始化
    private void initTts() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    if (tts != null) {
                        // The setLanguage result is not checked here, so no message appears when
                        // US English is unavailable.
                        tts.setLanguage(Locale.US);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops speech and releases the engine; clearing the field makes the init callback's null
        // check skip a released engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }
}

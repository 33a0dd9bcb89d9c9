/*
 * Runs the launch screen. initActivity closes a duplicate launcher start. initData shows the
 * channel label, visible only in debug builds. onResume either sends the user to
 * AuthorizationActivity when the privacy agreement is not recorded, or schedules, once, a 300 ms
 * delayed move to the ad splash screen. onDestroy cancels that pending move, and the back key is
 * disabled so the user cannot leave while it waits.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import b.c.g.v.l_2;

import app.lock.core.common.BuildInfo;

import com.hjq.base.BaseActivity;
import com.hjq.widget.view.SlantedTextView;
import com.qq.e.adsa.GDTApplication;
import com.ralvifen.gomore.sdk.SplashActivityGM;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

public final class SplashActivity extends BaseActivity {

    /**
     * 闪屏延迟跳转
     */
    private boolean delayedSplashPending = false;
    private Handler handler;
    /**
     * This is read again on every onResume, so an agreement saved on the authorization screen
     * takes effect when the user comes back.
     */
    private boolean agreedToPrivacy;

    private SlantedTextView debugLabel;

    /**
     * 启动闪屏页
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initActivity() {
        // 不是任务栈根部且由桌面图标启动时，直接关闭当前页面
        if (!isTaskRoot()) {
            // A launcher start on a task that already has activities would otherwise open a second
            // splash over the running app.
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                // Returning before super.initActivity() means no layout or data setup runs for
                // this duplicate.
                finish();
                return;
            }
        }
        super.initActivity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
        debugLabel = findViewById(R.id.iv_splash_debug);
    }

    @Override
    public void initData() {
        // 设置渠道
        debugLabel.setText(BuildInfo.getChannel().toUpperCase());

        // The label is always given the channel text but is shown only in debug builds. INVISIBLE
        // keeps its layout space in release builds.
        if (BuildInfo.isDebug()) {
            debugLabel.setVisibility(View.VISIBLE);
        } else {
            debugLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        agreedToPrivacy = CacheToolsUtil.getInstance().getBoolean("agreeToThePrivacyPolicyAndUserAgreement");
        // Without a recorded agreement, the splash closes and hands over to the authorization
        // screen instead of scheduling the jump.
        if (!agreedToPrivacy){
            AuthorizationActivity.start(getContext());
            finish();
        } else if (!delayedSplashPending) {
            delayedSplashPending = true;
            // handler is set in the same branch that sets delayedSplashPending, so onDestroy finds
            // it non-null whenever the flag is true.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GDTApplication.getInstance().config();
                    l_2.I(100L);
                    //跳转到开屏广告页面
                    Intent intent = new Intent(getActivity(), SplashActivityGM.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, 300);
        }
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks drops the delayed jump if the screen is destroyed before 300 ms
        // pass, so no new screen is started from a finished activity.
        if (delayedSplashPending) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {}
}

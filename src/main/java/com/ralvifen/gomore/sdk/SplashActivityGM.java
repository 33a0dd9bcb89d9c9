/*
 * Shows a full-screen splash ad through the bytedance ad SDK, then moves on to the next screen.
 * onCreate sets the layout, builds the ad listener, and either requests the ad at once or waits
 * for the GMManager init callback. A loaded ad is shown in splashContainer, and the listener is
 * attached once rendering succeeds. Load or render failure, init failure, ad close, the delayed
 * fallback and resuming after onStop all call jumpToNext. jumpToNext sets jumpDone, and the
 * fallback timer reads it to decide whether it still needs to force the jump.
 */
package com.ralvifen.gomore.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

import lib.sdk.gomore.core.GMConfig;
import lib.sdk.gomore.core.GMManager;
import lib.sdk.gomore.core.GMTracker;
import lib.sdk.gomore.core.ResUtils;
import lib.sdk.gomore.core.ScreenUtils;

public class SplashActivityGM extends Activity {

    private static final String TAG = "GMSplash";
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 6000;


    /**
     * Static, so callers can set it before the activity starts; a value above zero replaces the
     * default splash_banner drawable in onCreate.
     */
    public static int bannerResId = 0;
    /**
     * Holds the ad view; it is emptied before showSplashView, so the shown ad is its only child.
     */
    private FrameLayout splashContainer;

    private TTAdNative adNative;
    /**
     * 是否停止自动开屏
     */
    private boolean stopped;
    /**
     * 是否加载失败
     */
    private boolean loadFailed;

    /**
     * 当前广告加载的状态
     */
    private int adLoadState = 2;

    /**
     * Static target that jumpToNext starts; if it is null, the activity finishes without starting
     * anything.
     */
    public static Class nextActivity = GMConfig.HOME_ACTIVITY;


    /**
     * These static helpers let the anonymous listeners and callbacks reach private members of the
     * given splash instance; each one just reads or writes a field or forwards a call.
     */
    public static void requestLoadAd(SplashActivityGM splash) {
        splash.loadSplashAd();
    }

    public static void jumpOnFinish(SplashActivityGM splash) {
        splash.jumpToNext();

    }

    public static boolean isJumpDone(SplashActivityGM splash){
        return splash.jumpDone;
    }


    /**
     * Returns the value it stored so the call can be used inline.
     */
    public static boolean setClicked(SplashActivityGM splash,boolean clicked){
        splash.clicked = clicked;
        return clicked;
    }

    public static void trackEventFrom(SplashActivityGM splash,String str){
        splash.trackEvent(str);

    }
    public static CSJSplashAd.SplashAdListener getSplashListener(SplashActivityGM splash){
        return splash.splashListener;
    }

    public static boolean setLoadFailed(SplashActivityGM splash,boolean loadFailed){
        splash.loadFailed = loadFailed;
        return loadFailed;
    }

    public static FrameLayout getSplashContainer(SplashActivityGM splash){
        return splash.splashContainer;
    }


    /**
     * Built by createSplashListener in onCreate, before any load is requested; it is attached to
     * the ad only after rendering succeeds.
     */
    private CSJSplashAd.SplashAdListener splashListener;

    /**
     * Sets jumpDone before finishing so the fallback runnable does not jump again. The next
     * activity starts only when the needStartNext extra allowed it and nextActivity is set, and
     * overridePendingTransition(0,0) removes the switch animation. finish() runs in both cases.
     */
    private void jumpToNext() {
        if (finished) return;
        jumpDone =true;
        if (startNextOnFinish && nextActivity != null) {
            Intent intent = new Intent(getApplicationContext(), nextActivity);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
        finish();
    }

    /**
     * Switches to fullscreen, sizes the ad slot from the screen, and requests the ad with the
     * AD_TIME_OUT limit. Results come back in the anonymous CSJSplashAdListener, which either
     * shows the ad or jumps on.
     */
    private void loadSplashAd(){
        ImageView bannerView = findViewById(ResUtils.getResId(this,"id","imageView2"));
        MediationSplashRequestInfo info;
        info = new MediationSplashRequestInfo("pangle", GMConfig.APP_ID, GMConfig.APP_NAME, "") {
        };

        DisplayMetrics displayMetrics =  new DisplayMetrics();
        //获取分辨率
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int currentWidth =  ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int currentHeight = screenHeight;

        ScreenUtils.setFullscreen(this);
        ScreenUtils.adjustLayout(this, screenHeight);
        adLoadState = 2;
        /*
         * 开屏需要设置开屏超时时间
         */
        AdSlot adSlot;
        // The accepted image size is the full width by four fifths of the height: on a 1080 by
        // 2400 screen, 2400 * 4 / 5.0F = 1920.0, cast to 1920, giving 1080 by 1920.
        adSlot = new AdSlot.Builder().setCodeId(GMConfig.SPLASH_CODE_ID)
                .setImageAcceptedSize(currentWidth , (int) (currentHeight * 4 / 5.0F))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(info)
                    .setBidNotify(true)
                        .build())
                .build();
        // A new TTAdNative is created from the SDK's ad manager for each load request.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        mTTAdNative.loadSplashAd(adSlot,new TTAdNative.CSJSplashAdListener(){
            @Override
            public void onSplashLoadSuccess(final CSJSplashAd ad) {
                Log.e(TAG, "load splash ad success ");
                if(ad!=null){
                    // Showing the ad changes views, so the work is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSplashContainer(SplashActivityGM.this).removeAllViews();
                            ad.showSplashView(getSplashContainer(SplashActivityGM.this));
                        }
                    });
                }

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.d(TAG,error.getMsg());
                // A failed load skips the ad and leaves for the next screen straight away.
                setLoadFailed(SplashActivityGM.this,true);
                Log.e(TAG, "load splash ad error : " + error.getCode() + ", " + error.getMsg()+","+GMConfig.APP_NAME);
                jumpOnFinish(SplashActivityGM.this);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.e(TAG, "load splash onSplashRenderFail : " + error.getCode() + ", " + error.getMsg());
                // A render failure also leaves the splash instead of waiting for the fallback
                // timer.
                jumpOnFinish(SplashActivityGM.this);
            }

            @Override
            public void onSplashRenderSuccess(final CSJSplashAd ad) {
                Log.e(TAG, "load splash onSplashRenderSuccess ");

                if(ad!=null) {
                    // The show, click and close callbacks are attached here, on the UI thread;
                    // after a shown ad, the close callback is what leaves the splash.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //设置交互回调
                            ad.setSplashAdListener(getSplashListener(SplashActivityGM.this));
                        }
                    });
                }

            }

        }, AD_TIME_OUT);

    }

    private void trackEvent(String str){
        GMTracker.report(this,str);
    }

    /**
     * 制造一个监听
     */
    public void createSplashListener(){

        // Show and click are reported through GMTracker. A click also sets clicked, which onResume
        // reads, and close calls jumpToNext.
        splashListener = new CSJSplashAd.SplashAdListener() {

            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                trackEventFrom(SplashActivityGM.this,"开屏广告展示");
                Log.d(TAG,"onAdShow");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                setClicked(SplashActivityGM.this,true);
                trackEventFrom(SplashActivityGM.this,"开屏广告被点击");
                Log.d(TAG,"onAdClicked");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int i) {
                Log.d(TAG,"onSplashAdClose=" + i);
                jumpOnFinish(SplashActivityGM.this);
            }
        };
    }


    /**
     * The layout must be set before the findViewById calls, and the listener must exist before any
     * load can finish rendering.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getResId(this,"layout","go_activity_splashexp"));
        splashContainer = findViewById(ResUtils.getResId(this,"id","splash_container"));


        ImageView bannerView = findViewById(ResUtils.getResId(this,"id","imageView2"));
        bannerView.setImageResource(ResUtils.getResId(this,"drawable","splash_banner"));
        if(bannerResId>0){
            bannerView.setImageResource(bannerResId);
        }
        // With no intent the method returns here, so no ad is requested and no fallback timer is
        // posted.
        if (getIntent() == null) return;
        // An extra of false makes jumpToNext finish without starting nextActivity; a missing extra
        // counts as true.
        startNextOnFinish = getIntent().getBooleanExtra("needStartNext",true);
        createSplashListener();

        // If SDK init already succeeded, load now; otherwise the init callback loads on success
        // and jumps on failure.
        if (GMManager.isInitSuccess()){
            Log.i(TAG,"loadSplashAd no wait isInitSuccess");
            loadSplashAd();
        } else {
            GMManager.setInitCallback(new TTAdSdk.Callback() {
                @Override
                public void fail(int i, String s) {
                    Log.i(TAG,"loadSplashAd fail setInitCallBack "+s);
                    jumpOnFinish(SplashActivityGM.this);
                }

                @Override
                public void success() {
                    Log.i(TAG,"loadSplashAd setInitCallBack isInitSuccess");
                    requestLoadAd(SplashActivityGM.this);
                }
            });
        }

        // Fires after AD_TIME_OUT * 2 = 12000 ms (12000 is also used if the timeout were 0) and
        // jumps only if nothing has set jumpDone yet.
        fallbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isJumpDone(SplashActivityGM.this)){
                    jumpOnFinish(SplashActivityGM.this);
                    Log.i(TAG,"loadSplashAd force jump ");
                }
            }
        },AD_TIME_OUT==0?12000:AD_TIME_OUT*2);
    }

    @Override
    public void onDestroy() {
        // Drops the pending fallback runnable so it cannot call jumpToNext after the activity is
        // destroyed.
        fallbackHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean paused = false;
    private boolean clicked = false;
    private boolean shouldJumpOnResume = false;
    private boolean jumpDone = false;
    private boolean finished = false;
    private boolean startNextOnFinish = true;
    /**
     * new Handler() binds to the looper of the thread that creates the activity, so the fallback
     * runs on the main thread.
     */
    private final Handler fallbackHandler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        // stopped is set in onStop, so returning to the splash after it left the foreground goes
        // straight to the next screen.
        if (stopped) {
            jumpToNext();
        }
        // Jumps on after a clicked ad only when the activity is resuming from a pause and
        // shouldJumpOnResume is set.
        if (shouldJumpOnResume && paused) {
            if (clicked) {
                jumpToNext();
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}

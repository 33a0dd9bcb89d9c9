/*
 * Runs a one-key phone login through the UMVerify SDK. startLogin builds a helper with a result
 * listener, styles the authorization page as a dialog sized from the screen, shows a spinner and
 * requests a login token. The SDK answers through the listener, whose handlers move to the UI
 * thread. They pass the reply (or null on failure) to the caller's callback, toast it, dismiss the
 * spinner and close the page. The helper, spinner and last token sit in static fields shared by
 * every call, and AuthConfig.lastMessage is written along the way.
 */
package app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.xq.shoujisuo.R;

import d.app.AuthConfig;
import com.alibaba.fastjson.JSON;

/**
 * 一键登录
 */
@SuppressWarnings("all")
public class OneKeyLogin {
    /**
     * Replaced on each initVerifyHelper call; the listener handlers act on whichever helper is
     * stored here when they run.
     */
    public static UMVerifyHelper verifyHelper;
    /**
     * Kept between calls so showLoading can reuse it for the same activity; dismissDialog returns
     * the same object, so this is never reset to null.
     */
    public static ProgressDialog progressDialog = null;
    /**
     * Set from a successful reply that parses; when parsing fails, the exception from reading it
     * is caught and the previous value stays.
     */
    public static String token;

    /**
     * 1. 初始化授权实例
     *
     * @param activity
     * @param callback
     */
    public static void initVerifyHelper(final Activity activity, final AuthConfig.LoginCallback callback) {
        //取号结果回调
        UMTokenResultListener mTokenResultListener = new UMTokenResultListener() {

            @Override
            public void onTokenSuccess(final String ret) {
                // Both handlers post their work to the activity's UI thread, where the toast and
                // the dialog dismissal run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's callback runs inside a catch, so an exception there does
                        // not stop the dismissal and parsing below.
                        try {
                            callback.onResult(ret);
                            Toast.makeText(activity, ret + "", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("xxxxxx","onTokenSuccess");
                        //关闭弹窗
                        progressDialog = dismissDialog(progressDialog);
                        UMTokenRet tokenRet = null;
                        // Malformed JSON is caught here and leaves tokenRet null.
                        try {
                            tokenRet = JSON.parseObject(ret, UMTokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The login page is closed only inside these checks, so a reply that does
                        // not parse leaves it open.
                        if (tokenRet != null) {
                            if (!"".equals(tokenRet.getCode())) {
                                AuthConfig.lastMessage = tokenRet.getToken();
                                verifyHelper .quitLoginPage();
                            }
                        }

                        progressDialog = dismissDialog(progressDialog);
                        // This replaces the token stored above with the raw reply text; a null
                        // reply becomes the string "null".
                        AuthConfig.lastMessage = ret + "";
                        Log.i("", "onTokenSuccess");

                        try {
                            token = tokenRet.getToken();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String ret) {
                Log.e("xxxxxx","onTokenFailed:"+ret);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On failure the callback gets null instead of the reply text, so a
                            // null argument is how callers tell failure from success.
                            callback.onResult(null);
                            Toast.makeText(activity, ret + "", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        verifyHelper.hideLoginLoading();
                        verifyHelper.quitLoginPage();
                        AuthConfig.lastMessage = ret + "";
                        progressDialog = dismissDialog(progressDialog);
                    }
                });
            }
        };

        //获取授权
        verifyHelper = UMVerifyHelper.getInstance(activity, mTokenResultListener);
        verifyHelper.setAuthSDKInfo(AuthConfig.authSdkInfo);
        verifyHelper.setAuthListener(mTokenResultListener);

        //判断当前环境是否支持一键登录
        if (!verifyHelper.checkEnvAvailable()) {
            AuthConfig.lastMessage = "";
        }

        verifyHelper.setLoggerEnable(true);
        AuthConfig.lastMessage = "";
    }

    /**
     * 2. 调用一键登录接口
     *
     * @param activity
     * @param callBack
     */
    public static void startLogin(final Activity activity, final AuthConfig.LoginCallback callBack) {
        // Must run first: it replaces the static helper that configureAuthUi and getLoginToken
        // use, and it binds the listener to this activity and callback.
        initVerifyHelper(activity, callBack);

        //设置授权页
        verifyHelper = configureAuthUi(verifyHelper, activity, progressDialog);
        //显示加载框并获取登录 Token
        progressDialog = showLoading("正在请求登录Token", progressDialog, activity);
        // The spinner is shown before the request so the reply handlers have a dialog to dismiss;
        // 5000 is the timeout handed to the SDK.
        verifyHelper.getLoginToken(activity, 5000);
    }

    /**
     * Reuses the given dialog only if it belongs to this activity; otherwise it creates a new
     * spinner owned by it. For example, a dialog from activity A passed with activity B is left
     * alone and a new one is made for B. The caller must keep the returned dialog.
     */
    public static ProgressDialog showLoading(String tvloding, ProgressDialog dialog, Activity activity) {
        // A dialog left from an earlier, finished activity is not reused.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        dialog.setMessage(tvloding);
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    /**
     * Dismisses the dialog if it is not null and returns the same reference, so assigning the
     * result does not clear it.
     */
    public static ProgressDialog dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

        return dialog;
    }

    /**
     * 设置授权页样式
     */
    public static UMVerifyHelper configureAuthUi(final UMVerifyHelper verifyHelper,
                                                 final Activity activity, final ProgressDialog dialog) {
        // Clears layout and view registrations left from an earlier call before this call adds its
        // own layout.
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();
        //授权页方向
        int screenOrientation;
        // Android O (API 26) starts from SCREEN_ORIENTATION_BEHIND, which is replaced below by the
        // activity's requested orientation; every other level uses sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        //屏幕高，宽（dp）
        int screenHeightDp = px2dp(activity.getApplicationContext(), getScreenHeight(activity));
        int screenWidthDp = px2dp(activity.getApplicationContext(), getScreenWidth(activity));

        //屏幕旋转角度：0/1/2/3 分别为 0/90/180/270 度
        int isPortrait = activity.getWindowManager().getDefaultDisplay().getRotation();
        //跟随下层页面方向时，改用当前页面请求的方向
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = activity.getRequestedOrientation();
        }
        //方向固定时按弹窗尺寸处理，不再看旋转角度
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {

            // 2 is used as the flag that turns on dialog sizing. On levels other than 26 the
            // orientation is always sensor portrait, so sizing always runs there.
            isPortrait = 2;
        }

        int dialogWidth = 0;
        int dialogHeight = 0;
        // Example: a 1080 x 2340 px screen at density 3.0 is 360 x 780 dp, which gives a dialog of
        // 288 x 507. When this branch is skipped, both sizes stay 0.
        if (isPortrait == 2) {
            dialogWidth = (int) (0.8f * screenWidthDp);
            dialogHeight = (int) (0.65f * screenHeightDp);
        }

        //自定义授权页自定义布局
        UMAuthRegisterXmlConfig authRegisterXmlConfig = new UMAuthRegisterXmlConfig.Builder()
                //授权页自定义顶部导航栏
                .setLayout(R.layout.custom_port_dialog_action_bar, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // 通过findViewById方式给控件添加事件
                        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 处理点击事件
                                verifyHelper.quitLoginPage();
                                // dialog is the progressDialog value at the time configureAuthUi
                                // was called. startLogin calls it before showLoading, so on a
                                // first login this is null and only the page closes.
                                dismissDialog(dialog);
                            }
                        });
                    }
                })

                .build();

        verifyHelper.addAuthRegisterXmlConfig(authRegisterXmlConfig);

        //授权页配置
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                //隐私协议
                .setAppPrivacyOne("", "https://www.baidu.com")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#21CF7F"))//协议颜色
                .setPrivacyState(false)// 设置复选框初始状态
                .setCheckboxHidden(true)//设置隐藏复选框

                .setNavHidden(true)//设置导航栏是否隐藏

                .setNavColor(Color.TRANSPARENT)//设置导航栏颜色

                .setWebNavColor(Color.BLUE)//设置协议网页导航栏颜色

                //设置授权页动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                // 运营商协议前后缀
                .setVendorPrivacyPrefix("")
                .setVendorPrivacySuffix("")

                .setNavReturnHidden(true)

                // 设置logo
                .setLogoImgPath("mytel_app_launcher")
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setLogoOffsetY(48)

                //号码栏
                .setNumFieldOffsetY(dialogHeight / 2 - 50)

                //登录按钮
                .setLogBtnHeight(28)
                .setLogBtnOffsetY(dialogHeight / 2)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnTextSize(16)

                //slogan
                .setSloganText("为了您的账号安全，请先绑定手机号")
                .setSloganTextSize(11)
                .setSloganOffsetY(dialogHeight / 2 - 100)

                //切换账号
                .setSwitchAccTextSize(11)
                .setSwitchOffsetY(dialogHeight / 2 + 50)

                .setPageBackgroundPath("dialog_page_background")//页面背景
                .setNumberSize(17)

                .setDialogHeight(dialogHeight)
                .setDialogWidth(dialogWidth)
                .setDialogBottom(false)

                .setScreenOrientation(screenOrientation)

                .setLogBtnWidth(dialogWidth - 2 * 15)

                .create();

        // The offsets come from dialogHeight: at 507 they are 253 for the button, 203 for the
        // number, 153 for the slogan and 303 for the switch link, and the button width is 288 - 30
        // = 258. At 0 they become 0, -50, -100 and 50, with a width of -30.
        verifyHelper.setAuthUIConfig(authUIConfig);

        return verifyHelper;
    }

    //dp 转 px
    public static int dp2px(Context context, float dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to the nearest value: 16 dp at density 2.75
            // gives 44.5, so 44. If reading resources fails, the dp value is returned truncated.
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
    }

    //px 转 dp
    public static int px2dp(Context context, float pxValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;

            // Example: 1080 px at density 3.0 gives 360.5, which truncates to 360. On failure the
            // px value is returned truncated.
            return (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            return (int) pxValue;
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        //第一步：创建WindowManager
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //第二步：获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        // Without a WindowManager the metrics keep their zero field values, so 0 is returned;
        // getScreenHeight does the same.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        //第三步：取出宽度值
        return dm.widthPixels;  //竖屏较小值；横屏较大值
    }

    /**
     * 获取屏幕高度
     *
     * @param activity
     * @return
     */
    public static int getScreenHeight(Context activity) {
        //第一步：创建WindowManager
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        //第二步：获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        //第三步：取出高度值
        return dm.heightPixels;  //竖屏较大值；横屏较小值
    }

}

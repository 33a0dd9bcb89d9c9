/*
 * Drives the settings screen: it shows the cached user session in the header and VIP card, and
 * sends taps on each row to login, VIP, password, permission, fingerprint, support and logout
 * flows. initView binds the views and registers this fragment as the one click listener, initData
 * builds the overlay password window, and onResume refreshes the header from UserSession each time
 * the screen comes back. Each tap enters onClick, which passes it to onClickAround; a repeat tap
 * with the same key inside the SingleClick interval is dropped there, and any other tap reaches
 * onClickBody, which picks a branch by comparing the view against the bound fields. Feature flags
 * persist through CacheToolsUtil, and logout also resets static switches on HomeFragment and
 * ApplyFragment.
 */
package com.xq.shoujisuo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.aop.SingleClick;
import com.app.base.data.image.ImageLoader;
import com.app.base.ui.dialog.ConfirmDialog;
import app.common.permission.PermissionCallback;
import app.common.permission.PermissionManager;
import app.data.bean.UserSession;
import app.net.request.DeleteUserRequest;
import app.net.response.ApiResult;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.qq.e.adsa.DeUtils;
import com.qq.e.adsa.FeedbackActivityNew;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClickAspect;
import com.xq.shoujisuo.app.TitleBarFragment;
import com.xq.shoujisuo.ui.activity.AdvancedModeActivity;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.ContactActivity;
import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.LoginActivity;
import com.xq.shoujisuo.ui.activity.OtherSettingsActivity;
import com.xq.shoujisuo.ui.activity.PermissionSettingsActivity;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;
import com.xq.shoujisuo.utils.BiometricAuthHelper;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.Constant;
import com.xq.shoujisuo.utils.PasswordWindowManager;
import com.xq.shoujisuo.utils.UserInfoUtils;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

/**
 * 设置fragment
 */
public final class SettingFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Tag for the android Log calls in this class.
     */
    private static final String TAG = "SettingFragment";

    /**
     * Obtained in initData and handed to PasswordWindowManager; both stay null until initData has
     * run, and the change-password branch of onClickBody uses passwordWindowManager directly.
     */
    private WindowManager windowManager;
    private PasswordWindowManager passwordWindowManager;

    /**
     * Plain factory with no arguments; the fragment takes no bundle state.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private AppCompatImageView avatarImage;
    private AppCompatTextView userNameText;
    private AppCompatImageView vipTagImage;
    private AppCompatImageView vipBannerImage;
    private SettingBar fingerprintUnlockBar;
    private SettingBar changePasswordBar;
    private SettingBar advancedModeBar;
    private View dividerLines;
    private SettingBar permissionSettingsBar;
    private SettingBar otherSettingsBar;
    private SettingBar privacyPolicyBar;
    private SettingBar userAgreementBar;
    private SettingBar feedbackBar;
    private SettingBar thirdUrlBar;
    private SettingBar infoListBar;
    private LinearLayout loginLayout;
    private AppCompatTextView goVipCenterText;
    private SettingBar contactServiceBar;
    private LinearLayout logoutLayout;
    private SettingBar douyinBar;
    private AppCompatTextView logoutText;

    @Override
    public int getLayoutId() {
        return R.layout.setting_fragment;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of whatever TitleBarFragment decides about the status bar.
        return !super.isStatusBarEnabled();
    }

    /**
     * Tracks whether UserSession held a non-empty token at the last refresh; the login,
     * advanced-mode and logout branches of onClickBody depend on it.
     */
    private boolean loggedIn = false;

    /**
     * Loaded from the "useFingerprint" cache key in initData and kept in step with it by the
     * fingerprint click and by FingerprintCallback.
     */
    private boolean fingerprintEnabled = false;

    /**
     * Stays set for one second after each fingerprint tap; a tap while it is set takes the
     * disabling branch instead of opening FingerprintActivity.
     */
    private boolean fingerprintBusy = false;

    /**
     * Set by updateVipCard and passed to AdvancedModeActivity.start.
     */
    private boolean isVip = false;

    @Override
    public void initView() {
        avatarImage = findViewById(R.id.iv_avatar);
        userNameText = findViewById(R.id.tv_user_name);
        vipTagImage = findViewById(R.id.iv_vip_tag);
        vipBannerImage = findViewById(R.id.iv_vip_banner);
        fingerprintUnlockBar = findViewById(R.id.sb_setting_fingerprint_unlock);
        changePasswordBar = findViewById(R.id.sb_setting_change_password);
        advancedModeBar = findViewById(R.id.sb_setting_advanced_mode);
        dividerLines = findViewById(R.id.view_lines);
        permissionSettingsBar = findViewById(R.id.sb_setting_permission_settings);
        otherSettingsBar = findViewById(R.id.sb_setting_other_settings);
        privacyPolicyBar = findViewById(R.id.sb_setting_privacy_policy);
        userAgreementBar = findViewById(R.id.sb_setting_user_agreement);
        feedbackBar = findViewById(R.id.sb_setting_feedback);
        loginLayout = findViewById(R.id.ll_login);
        goVipCenterText = findViewById(R.id.tv_go_vip_center);
        contactServiceBar = findViewById(R.id.sb_setting_contact_customer_service);
        logoutLayout = findViewById(R.id.ll_setting_logout);
        logoutText = findViewById(R.id.tv_logout);
        thirdUrlBar = findViewById(R.id.sb_setting_thirdurl);
        infoListBar = findViewById(R.id.sb_setting_infolists);
        douyinBar = findViewById(R.id.sb_setting_douyin);
        // All clickable views share this fragment as their listener, so each one needs a matching
        // branch in onClickBody; a view with no branch there does nothing when tapped.
        setOnClickListener(loginLayout, otherSettingsBar, goVipCenterText,fingerprintUnlockBar,
                changePasswordBar, permissionSettingsBar, advancedModeBar,
                contactServiceBar, privacyPolicyBar, userAgreementBar, feedbackBar,
                thirdUrlBar, infoListBar, logoutLayout, logoutText, douyinBar);
    }

    @Override
    public void initData() {

        // 检查功能状态并更新按钮图标
        fingerprintEnabled = CacheToolsUtil.getInstance().getBoolean("useFingerprint", false);
        // Only the enabled state changes the icon here; when the feature is off, the bar keeps the
        // drawable it was given in the layout.
        if (fingerprintEnabled) {
            fingerprintUnlockBar.setRightDrawable(R.mipmap.open_icon);
        }

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is built once in initData; its callback opens ChangePasswordActivity after a
        // correct password and hides the overlay on cancel.
        passwordWindowManager = new PasswordWindowManager(getContext(), windowManager, new PasswordWindowManager.PasswordCallback() {
            @Override
            public void onPasswordSuccess() {
                // 密码验证通过，进入修改密码
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // In advanced mode, launched screens get FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS so
                // they stay out of the recent-tasks list; the same check repeats for most screens
                // this class opens.
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)){
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
            }

            @Override
            public void onCancelClicked() {
                // 取消密码
                passwordWindowManager.hidePasswordWindow();
            }
        });
    }

    // 请求悬浮窗权限
    private void requestOverlayPermission() {
        // onGranted does nothing, so after granting the user has to tap the change-password row
        // again to reach the overlay.
        PermissionManager.with(this).permission("android.permission.SYSTEM_ALERT_WINDOW").request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // never is true when the user has refused for good; the system permission page is
                // then opened so the permission can be granted by hand.
                if (never) {
                    showToast("被永久拒绝授权，请手动授予悬浮窗权限");
                    PermissionManager.startPermissionActivity(getActivity(), permissions);
                } else {
                    showToast("获取悬浮窗权限失败");
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume, not just in initData, picks up login, logout or VIP changes
        // made in screens opened from here.
        refreshUserState();
    }

    private void refreshUserState() {
        UserSession.getInstance().getUserInfoCache();
        String endTime = UserSession.getInstance().getEndTime();
        // endTime is parsed as "yyyy-MM-dd HH:mm:ss"; once the current time is past it, the
        // session's VIP flag is cleared to 0 before updateVipCard reads it.
        if (endTime != null) {
            try {
                String convert = toMillisString(endTime);
                long currentTimeMillis = System.currentTimeMillis();
                long parseLong = Long.parseLong(convert);
                if (currentTimeMillis > parseLong) {
                    UserSession.getInstance().setIsVip(0);
                    Log.i(TAG,"会员已到期");
                }
            } catch (Exception e) {
                Log.i(TAG,"会员结束时间" + e.getMessage());
            }
        }
        // When the flag is set, the token is checked first; if checkToken returns false, the
        // method stops before touching any view and the flag stays set, so the next onResume
        // checks again.
        boolean needReacquireUserInfo = CacheToolsUtil.getInstance().getBoolean("needReacquireUserInfo", false);
        if (needReacquireUserInfo) {
            if (!UserInfoUtils.checkToken(getActivity())) {
                return;
            }
            CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", false);
        }
        String token = UserSession.getInstance().getToken();
        // Header state depends on the token alone: non-empty means logged in, while empty or null
        // means the logged-out layout.
        if (!TextUtils.isEmpty(token)) {
            loggedIn = true;
            vipTagImage.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            String avatar = UserSession.getInstance().getAvatar();
            // Loads the avatar cropped to a circle; the logo image is shown while it loads and
            // also if the load fails.
            ImageLoader.with(getActivity()).load(avatar)
                    .placeholder(R.mipmap.logo_img_my)
                    .error(R.mipmap.logo_img_my)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarImage);
            String nickName = UserSession.getInstance().getNickName();
            String phoneNum = UserSession.getInstance().getPhoneNum();
            // updateVipCard runs as a posted task after this method returns, not inline.
            post(() -> {
                updateVipCard();
            });
            // The display name falls back from nickname to phone number to the app name.
            if (!TextUtils.isEmpty(nickName)) {
                userNameText.setText(nickName);
            } else if (!TextUtils.isEmpty(phoneNum)) {
                userNameText.setText(phoneNum);
            } else {
                userNameText.setText(R.string.app_name);
            }
        } else {
            // Logged out: resets avatar, name, VIP tag and card, and hides both logout controls;
            // logout repeats the same reset.
            loggedIn = false;
            avatarImage.setImageResource(R.mipmap.logo_img_my);
            userNameText.setText(R.string.me_not_login);
            vipTagImage.setVisibility(View.GONE);
            vipBannerImage.setBackgroundResource(R.mipmap.vip_card);
            logoutLayout.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by the header login tap and by the advanced-mode row when nobody is logged in.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
    }

    /**
     * Returns true only for AVAILABLE; every other status shows a toast and returns false, and
     * NOT_ENROLLED also opens the system security settings.
     */
    private boolean isFingerprintAvailable() {
        BiometricAuthHelper biometricAuthHelper = new BiometricAuthHelper(getActivity());
        BiometricAuthHelper.BiometricStatus status = biometricAuthHelper.checkBiometricStatus();
        switch (status) {
            case NOT_SUPPORTED:
                ToastUtils.show("设备不支持指纹识别");
                break;
            case NOT_ENROLLED:
                ToastUtils.show("请在系统设置中注册指纹");
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                // resolveActivity guards against devices with no screen for
                // ACTION_SECURITY_SETTINGS, where startActivity would throw
                // ActivityNotFoundException; NEW_TASK is added before launching.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
                break;
            case HARDWARE_UNAVAILABLE:
                ToastUtils.show("指纹硬件暂时不可用");
                break;
            case AVAILABLE:
                return true;
            default:
                ToastUtils.show("无法使用指纹识别");
                break;
        }
        return false;
    }

    /**
     * Receives the FingerprintActivity result through its static setCallback; it keeps a strong
     * reference to the fragment and writes its private fields directly, which a nested class may
     * do.
     */
    public static class FingerprintCallback implements FingerprintActivity.FingerprintCallback {
        private final SettingFragment fragment;

        public FingerprintCallback(SettingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess() {
            // Success saves both "useUnlock" and "useFingerprint" as true and shows the open icon,
            // which is also what initData reads the next time the screen is built.
            ToastUtils.show("开启指纹解锁");
            fragment.fingerprintEnabled = true;
            fragment.fingerprintUnlockBar.setRightDrawable(R.mipmap.open_icon);
            CacheToolsUtil.getInstance().putBoolean("useUnlock", true);
            CacheToolsUtil.getInstance().putBoolean("useFingerprint", true);
        }

        @Override
        public void onFailed() {
            // Failure and error only show a toast; the stored flags and the icon stay as they
            // were, so the feature stays off.
            ToastUtils.show("指纹认证失败，请重试");
        }

        @Override
        public void onError(int errorCode, String errString) {
            // errorCode and errString are not shown; every error gives the same toast.
            ToastUtils.show("指纹传感器暂时不可用");
        }

        @Override
        public void onCancelled() {
            // 通常不需要提示用户
        }
    }

    /**
     * Posted one second after a fingerprint tap to end the busy window.
     */
    private void resetFingerprintBusy() {
        fingerprintBusy = false;
    }

    /**
     * A session VIP flag of 1 shows the opened card and red tag; any other value shows the plain
     * card and black tag.
     */
    private void updateVipCard() {
        if (UserSession.getInstance().getIsVip() == 1) {
            isVip = true;
            vipBannerImage.setBackgroundResource(R.mipmap.vip_card_opened);
            vipTagImage.setImageResource(R.mipmap.vip_tag_red);
        } else {
            vipBannerImage.setBackgroundResource(R.mipmap.vip_card);
            vipTagImage.setImageResource(R.mipmap.vip_tag_black);
        }
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string, parsed with Locale.CHINA in the device time zone,
     * to epoch milliseconds with the millisecond part zeroed. For example, a parsed 1700000000123
     * keeps its first ten digits, 1700000000, and gets "000" added, giving "1700000000000".
     */
    private String toMillisString(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timeSeconds=null;
        try {
            timeSeconds= String.valueOf(sdf.parse(dateTime).getTime()).substring(0,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeSeconds+"000";
    }


    /**
     * Listener for the logout confirmation dialog; cancel does nothing.
     */
    private static class LogoutConfirmListener implements ConfirmDialog.OnConfirmListener {
        private final SettingFragment fragment;

        public LogoutConfirmListener(SettingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(BaseDialog dialog) {
        }

        /**
         * The fragment's context must be both a LifecycleOwner and an OnHttpListener, or these casts throw.
         * Local state is cleared only when the server answers with code 200. A refusal or a request
         * failure leaves the user logged in and shows its message.
         */
        @Override
        public void onConfirm(BaseDialog dialog, String s) {
            // The text typed in the dialog becomes the request's confirm text.
            EasyHttp.post((LifecycleOwner) fragment.getContext())
                    .api(new DeleteUserRequest().setConfirmText(s))
                    .request(new HttpCallback<ApiResult>((OnHttpListener) fragment.getContext()) {
                        @Override
                        public void onSucceed(ApiResult result) {
                            if (result.getCode() == 200) {
                                fragment.showToast(fragment.getText(R.string.logout_logged_out));
                                fragment.logout();
                            } else {
                                fragment.showToast(result.getMsg());
                            }
                        }
                        @Override
                        public void onFail(Exception e) {
                            fragment.showToast(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Local logout: clears UserSession, restores the logged-out header, and turns off answer
     * unlock, the app time limit and the usable-app list, both in the static fields of
     * HomeFragment and ApplyFragment and in their cache keys. It runs after a 200 reply in
     * LogoutConfirmListener, on a tap on logoutText, and through performLogout.
     */
    private void logout() {
        UserSession.getInstance().clearUserInfo();
        avatarImage.setImageResource(R.mipmap.logo_img_my);
        userNameText.setText(R.string.me_not_login);
        vipTagImage.setVisibility(View.GONE);
        vipBannerImage.setBackgroundResource(R.mipmap.vip_card);
        logoutText.setVisibility(View.GONE);
        logoutLayout.setVisibility(View.GONE);
        loggedIn = false;
        HomeFragment.answerUnlockEnabled = false;
        ApplyFragment.appTimeLimitEnabled = false;
        ApplyFragment.canUseListEnabled = false;
        CacheToolsUtil.getInstance().putBoolean("whetherToEnableAnswerUnlock", false);
        CacheToolsUtil.getInstance().putBoolean("turnOnTheAppTimeLimitMark", false);
        CacheToolsUtil.getInstance().putBoolean("availableUseListEnable", false);
        // If advanced mode was on, a toast is shown, the running HomeActivity is finished, the
        // flag is cleared, the stored countdown is blanked and the temporary lock is released.
        boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
        boolean needEngage = false;
        if (enableAdvancedMode) {
            showToast(getString(R.string.exit_advanced_mode));
            HomeActivity.finishInstance();
            needEngage = true;
            CacheToolsUtil.getInstance().putBoolean("enableAdvancedMode", false);
            CacheToolsUtil.getInstance().putString("recordCountdown", "");
            HomeFragment.temporaryLockActive = false;
        }
        // needEngage is true only when advanced mode was on, so HomeActivity is started again only
        // then, after the cache has been updated.
        if (needEngage){
            HomeActivity.start(getContext());
        }
    }

    /**
     * Join-point data and a cached SingleClick annotation, filled in once and shared by every
     * instance's onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static Annotation singleClickAnnotation;

    static
    {
        // Runs when the class loads, so onClickJoinPoint exists before any onClick call.
        initJoinPoints();
    }

    private static void initJoinPoints()
    {
        Factory factory = new Factory("SettingFragment.java", SettingFragment.class);
        // Describes onClick as a method-execution join point: public ("1"), declared on
        // SettingFragment, taking one View named view and returning void.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.xq.shoujisuo.ui.fragment.SettingFragment", "android.view.View", "view", "", "void"), 264);
    }

    /**
     * Handles each tap that gets past the repeat filter; every branch compares the view by
     * identity with one bound field, and a view that matches none does nothing.
     */
    static final void onClickBody(SettingFragment derivedSettingFragment, View view, JoinPoint joinPoint)
    {
        if (view == derivedSettingFragment.loginLayout) {
            // A tap on the header does nothing for a user who is already logged in.
            if (!derivedSettingFragment.loggedIn) {
                derivedSettingFragment.startLoginActivity();
            }
        } else if (view == derivedSettingFragment.goVipCenterText) {
            // A permanent flag of 1 stops the user with a toast; any other value opens the VIP
            // center with "isJump" set to false.
            int isPermanent = UserSession.getInstance().getIsPermanent();
            if (isPermanent == 1) {
                derivedSettingFragment.showToast("您已经是永久会员！");
                return;
            }

            Intent intent = new Intent(derivedSettingFragment.getContext(), VipCenterActivity.class);
            intent.putExtra("isJump", false);
            boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
            if (enableAdvancedMode)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            derivedSettingFragment.startActivity(intent);
        } else if (view == derivedSettingFragment.advancedModeBar) {
            if (derivedSettingFragment.loggedIn) {
                AdvancedModeActivity.start(derivedSettingFragment.getContext(), derivedSettingFragment.isVip);
            } else {
                derivedSettingFragment.startLoginActivity();
                derivedSettingFragment.showToastResource(R.string.login_not);
            }
        } else if (view == derivedSettingFragment.fingerprintUnlockBar) {
            // isFingerprintAvailable is called only when the bar is neither busy nor enabled, so
            // its toasts and settings jump happen only then. Every other case, whether enabled,
            // busy or unavailable, turns the feature off and saves false for both "useUnlock" and
            // "useFingerprint".
            if (!derivedSettingFragment.fingerprintBusy && !derivedSettingFragment.fingerprintEnabled
                    && derivedSettingFragment.isFingerprintAvailable()) {
                Intent intent = new Intent(derivedSettingFragment.getActivity(), FingerprintActivity.class);
                FingerprintActivity.setCallback(new FingerprintCallback(derivedSettingFragment));
                // FingerprintActivity starts in a new task, clears the activities above it and
                // stays out of recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                derivedSettingFragment.getActivity().startActivity(intent);
            } else {
                derivedSettingFragment.fingerprintEnabled = false;
                derivedSettingFragment.fingerprintUnlockBar.setRightDrawable(R.mipmap.close_button_icon);
                CacheToolsUtil.getInstance().putBoolean("useUnlock", false);
                CacheToolsUtil.getInstance().putBoolean("useFingerprint", false);
            }
            // Busy is set after either branch and cleared by resetFingerprintBusy 1000 ms later.
            derivedSettingFragment.fingerprintBusy = true;
            derivedSettingFragment.postDelayed(() -> derivedSettingFragment.resetFingerprintBusy(), 1000);
        } else if (view == derivedSettingFragment.changePasswordBar) {
            // When Constant.getOpenFunctionState is true, the password screen opens directly;
            // otherwise the overlay password window must be passed first, and it needs
            // SYSTEM_ALERT_WINDOW.
            boolean openFunctionState = Constant.getOpenFunctionState();
            if (openFunctionState) {
                Intent intent = new Intent(derivedSettingFragment.getContext(), ChangePasswordActivity.class);
                boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
                if (enableAdvancedMode) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                derivedSettingFragment.startActivity(intent);
            } else {
                // 检查悬浮窗权限
                if (PermissionManager.isGranted(derivedSettingFragment.getActivity(), "android.permission.SYSTEM_ALERT_WINDOW")) {
                    Log.i("PasswordWindowManager", "修改密码时密码锁定窗口");
                    derivedSettingFragment.passwordWindowManager.showPasswordWindow(); // 显示悬浮窗
                } else {
                    derivedSettingFragment.requestOverlayPermission();
                }
            }
        } else if (view == derivedSettingFragment.permissionSettingsBar) {
            // Same launch steps as the other plain rows: open the screen, and keep it out of
            // recents in advanced mode.
            Intent intent = new Intent(derivedSettingFragment.getContext(), PermissionSettingsActivity.class);
            boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
            if (enableAdvancedMode)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            derivedSettingFragment.startActivity(intent);
        } else if (view == derivedSettingFragment.otherSettingsBar) {
            Intent intent = new Intent(derivedSettingFragment.getContext(), OtherSettingsActivity.class);
            boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
            if (enableAdvancedMode)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            derivedSettingFragment.startActivity(intent);
        } else if (view == derivedSettingFragment.contactServiceBar) {
            Intent intent = new Intent(derivedSettingFragment.getContext(), ContactActivity.class);
            boolean enableAdvancedMode = CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false);
            if (enableAdvancedMode)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            derivedSettingFragment.startActivity(intent);
        } else if (view == derivedSettingFragment.privacyPolicyBar) {
            // The policy, agreement, feedback, third-party and info-list rows pass the host
            // activity to GDTUtils or FeedbackActivityNew and do nothing more.
            GDTUtils.openPolicyURL(derivedSettingFragment.getActivity());
        } else if (view == derivedSettingFragment.userAgreementBar) {
            GDTUtils.openServiceURL(derivedSettingFragment.getActivity());
        } else if (view == derivedSettingFragment.feedbackBar) {
            FeedbackActivityNew.start(derivedSettingFragment.getActivity());
        } else if (view == derivedSettingFragment.thirdUrlBar) {
            GDTUtils.openThirdURL(derivedSettingFragment.getActivity());
        } else if (view == derivedSettingFragment.infoListBar) {
            GDTUtils.openInfoList(derivedSettingFragment.getActivity());
        } else if (view == derivedSettingFragment.logoutLayout) {
            // Only a logged-in user gets the confirmation dialog; the server call and the local
            // logout happen in LogoutConfirmListener.
            if (derivedSettingFragment.loggedIn) {
                new ConfirmDialog.Builder(derivedSettingFragment.getContext())
                        .setTitle(R.string.logout_waring)
                        .setHint(R.string.logout_hit)
                        .setConfirm(derivedSettingFragment.getString(R.string.common_confirm))
                        .setCancel(derivedSettingFragment.getString(R.string.common_cancel))
                        .setListener(new LogoutConfirmListener(derivedSettingFragment))
                        .show();
            }
        } else if (view == derivedSettingFragment.logoutText) {
            // This control logs out locally at once, with no dialog and no server request.
            derivedSettingFragment.logout();
        } else if (view == derivedSettingFragment.douyinBar) {
            DeUtils.jumpApp(derivedSettingFragment.getContext(), "https://v.douyin.com/example/");
        }
    }

    /**
     * Builds the repeat-click key from the declaring type, the method name and the arguments
     * joined by ", ", for example "com.xq.shoujisuo.ui.fragment.SettingFragment.onClick(" plus the
     * View's toString and ")". Because the View is part of the key, taps on different rows never
     * block each other.
     */
    private static String buildLongClickDesc(View view, JoinPoint joinPoint)
    {
        Signature signature = (MethodSignature) joinPoint.getSignature();
        String longClickDesc = signature.getDeclaringType().getName() + '.' + signature.getName();

        StringBuilder builder = new StringBuilder(longClickDesc);
        builder.append('(');
        Object[] args = joinPoint.getArgs();
        for (int i = 0; i < args.length; i++)
        {
            if (i == 0) {
                builder.append(args[i]);
            } else
            {
                builder.append(", ").append(args[i]);
            }

        }

        builder.append(')');
        return builder.toString();
    }

    // 同一方法同一参数在 singleClick.value() 毫秒内的重复点击被忽略
    private static final void onClickAround(SettingFragment derivedSettingFragment, View view,
    JoinPoint joinPoint, SingleClickAspect singleClickAspect, ProceedingJoinPoint proceedingJoinPoint, SingleClick singleClick)
    {
        // With a value() of 1000, a second tap on the same row 400 ms after the last accepted one
        // is only logged, while a tap on another row runs at once. Time and key are updated only
        // for taps that run. They are stored on the aspect instance from aspectOf, not on this
        // fragment.
        String desc = buildLongClickDesc(view, proceedingJoinPoint);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect) >= singleClick.value()
                || !desc.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect))) {
            SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(singleClickAspect, currentTimeMillis);
            SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(singleClickAspect, desc);
            onClickBody(derivedSettingFragment, view, proceedingJoinPoint);
        } else {
            // Timber.tag applies to the next log call only, so the skipped tap is logged under
            // "SingleClick".
            Timber.tag("SingleClick");
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), desc);
        }

    }

    /**
     * Each tap builds a join point for this call. The first tap looks up the SingleClick
     * annotation by reflection and caches it in the static field. Both go to onClickAround.
     */
    @SingleClick
    @Override
    public void onClick(View view)
    {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = singleClickAnnotation;
            if (annotation == null) {
                annotation = SettingFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                singleClickAnnotation = annotation;
            }

            onClickAround(this, view, joinPoint, singleClickAspect, proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is thrown on unchanged through rethrow, so callers
            // see the original exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Lets code that holds a fragment reference run the full local logout.
     */
    public static void performLogout(SettingFragment fragment) {
        fragment.logout();
    }

    public static void setFingerprintEnabled(SettingFragment fragment, boolean enabled) {
        // Changes only the field; the bar's icon and the cached "useFingerprint" value stay as
        // they are.
        fragment.fingerprintEnabled = enabled;
    }

    // 不经包装地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown while the
        // checked-exception rules see only T. The RuntimeException return type only lets callers
        // write "throw rethrow(...)" and is never reached.
        throw (T) thrown;
    }

}

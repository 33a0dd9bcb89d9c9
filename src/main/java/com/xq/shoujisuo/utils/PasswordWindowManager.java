/*
 * Shows a full-screen PIN pad as a WindowManager overlay and removes it when the typed digits
 * match the password stored under "myPassword" or when a fingerprint check succeeds. The
 * constructor inflates the view once and wires its listeners, so the same view is reused by every
 * show and hide. showPasswordWindow rereads the stored password and flags, sizes the overlay and
 * adds the view. Each key press goes through handleNumberClick into updateAndJudgment, which
 * judges the input and repaints the dots, and the owner hears the outcome through
 * PasswordCallback.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.widget.NumericKeyboard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 独立的密码窗口管理类
 * 专注于密码显示和验证
 */
public class PasswordWindowManager {
    private static final String TAG = "PasswordWindowManager";

    private Context context;

    private NumericKeyboard mKeyBoard;
    private AppCompatImageView mDel;
    private LinearLayout mSwitchUnlock;
    private AppCompatTextView mEnterText;
    /**
     * These are the six dot views. showPasswordWindow toggles only the fifth and sixth by password
     * length, and updateAndJudgment fills the first N of them when N digits have been typed.
     */
    private AppCompatTextView mPassWordSt;
    private AppCompatTextView mPassWordNd;
    private AppCompatTextView mPassWordRd;
    private AppCompatTextView mPassWordFo;
    private AppCompatTextView mPassWordFi;
    private AppCompatTextView mPassWordSi;
    private TextView mOpenTime;

    /**
     * Holds the digits typed so far. handleNumberClick caps its length at the stored password's
     * length, and updateAndJudgment resets it to empty after every full-length attempt.
     */
    private String passWord = "";

    /**
     * Its length decides how many digits are accepted and the moment an attempt is judged.
     */
    private String correctPassword;

    private PasswordCallback callback;

    /**
     * Records whether addView succeeded. showPasswordWindow checks it against isAttachedToWindow,
     * so a stale true does not block a fresh add.
     */
    private boolean mIsViewAdded = false;
    /**
     * Holds the stored "useUnlock" flag as read on each show; together with mShowFingerprint it
     * decides whether the fingerprint screen opens at once.
     */
    private boolean mShowUnlock = false;
    /**
     * Read from "useFingerprint" in showPasswordWindow; it controls whether the fingerprint switch
     * row is visible.
     */
    private boolean mShowFingerprint = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View mUnLockInflate;

    // 密码成功回调接口
    public interface PasswordCallback {
        /**
         * Called after the overlay has been removed, both when the typed digits match and when
         * fingerprint authentication succeeds.
         */
        void onPasswordSuccess();

        /**
         * Called for the keyboard's -2 key after "useUnlock" is set to false; the overlay is not
         * hidden by this class in that case.
         */
        void onCancelClicked();
    }

    /**
     * windowManager may be null here, because showPasswordWindow(WindowManager) can supply it
     * later. Inflation and listener wiring happen only here, so every show and hide acts on the
     * same view object.
     */
    public PasswordWindowManager(Context context,WindowManager windowManager, PasswordCallback callback) {
        this.context = context;
        this.windowManager = windowManager;
        this.callback = callback;
        // Read again on every show, so a password changed later is the one that unlocks. It is used
        // without a null check, so a password must already be stored under "myPassword".
        this.correctPassword = CacheToolsUtil.getInstance().getString("myPassword");
        // This must run before viewOnClick, which sets listeners on the views this call looks up.
        initializeTheUnlockLayoutView();
        viewOnClick();
    }

    /** For owners that hand the WindowManager over when they show the window. */
    public PasswordWindowManager(Context context, PasswordCallback callback) {
        this(context, null, callback);
    }

    // 处理键盘输入，-2 为取消键
    private void handleNumberClick(int num) {
        // The -2 cancel key writes the flag and notifies the owner only when a callback is set;
        // the typed digits are left as they are.
        if (num == -2) {
            if (callback != null) {
                CacheToolsUtil.getInstance().putBoolean("useUnlock",false);
                callback.onCancelClicked();
            }
        } else {
            // With a 4-digit password, the fourth press already triggers judgment and clears the
            // input, so a fifth digit never accumulates.
            if (passWord.length() < correctPassword.length()) {
                passWord += num;
            }
            updateAndJudgment();
        }
    }

    // --- 初始化解锁密码布局 ---
    private void initializeTheUnlockLayoutView() {
        // The view is inflated without a parent because it is attached directly through
        // WindowManager.addView.
        mUnLockInflate = LayoutInflater.from(context).inflate(R.layout.enter_password_activity, null);

        // 初始化视图
        mDel = mUnLockInflate.findViewById(R.id.iv_enter_password_del);
        mEnterText = mUnLockInflate.findViewById(R.id.tv_enter_password_text);
        mPassWordSt = mUnLockInflate.findViewById(R.id.tv_enter_password_st);
        mPassWordNd = mUnLockInflate.findViewById(R.id.tv_enter_password_nd);
        mPassWordRd = mUnLockInflate.findViewById(R.id.tv_enter_password_rd);
        mPassWordFo = mUnLockInflate.findViewById(R.id.tv_enter_password_four);
        mPassWordFi = mUnLockInflate.findViewById(R.id.tv_enter_password_five);
        mPassWordSi = mUnLockInflate.findViewById(R.id.tv_enter_password_six);
        mKeyBoard = mUnLockInflate.findViewById(R.id.nk_enter_password_keyboard);
        mSwitchUnlock = mUnLockInflate.findViewById(R.id.ll_switch_unlock);
        mOpenTime = mUnLockInflate.findViewById(R.id.tv_password_open_time);

        // 更新键盘
        mKeyBoard.setupKeys();

        if (mShowFingerprint) {
            mKeyBoard.showFingerprintKey();
        }

        // Every key press, including the -2 cancel key, arrives at handleNumberClick as an int.
        mKeyBoard.setOnNumberClickListener(this::handleNumberClick);
    }

    private void openFingerprint(){
        // FingerprintActivity receives the callback through a static setter, so it must be set
        // before the activity starts. onSuccess stores "useUnlock" as true, the opposite of the
        // password path, then hides the overlay and reports success. A failed scan only shows a
        // toast and leaves the overlay up.
        FingerprintActivity.setCallback(new FingerprintActivity.FingerprintCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("3.指纹认证成功");
                CacheToolsUtil.getInstance().putBoolean("useUnlock",true);
                hidePasswordWindow();

                if (callback != null) {
                    callback.onPasswordSuccess();
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show("指纹认证失败，请重试");
            }

            @Override
            public void onError(int errorCode, String errorString) {
            }

            @Override
            public void onCancelled() {
            }
        });
        Constant.OPEN_FINGERPRINT=true;
        Intent intent = new Intent(context, FingerprintActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity.
        // EXCLUDE_FROM_RECENTS keeps the fingerprint screen out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * The same LayoutParams object is reused across shows. This method reads the display from
     * windowManager, so windowManager must be set before it runs.
     */
    private void setLayoutParam(){

        // 设置悬浮窗口参数
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // TYPE_APPLICATION_OVERLAY is the overlay type available from API 26; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, and FLAG_LAYOUT_NO_LIMITS
        // lets the overlay extend past the screen edges.
        layoutParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        defaultDisplay.getRealSize(realSize);
        // Width takes the shorter side and height takes the longer side scaled by 1.04. A
        // 1080×2400 display gives 1080 by 2496, a portrait box taller than the screen whatever the
        // current rotation.
        int minSide = Math.min(realSize.x, realSize.y)  ;
        int maxSide = Math.max((int) (realSize.x * 1.04), (int) (realSize.y * 1.04));
        layoutParams.width = minSide;
        layoutParams.height = maxSide;

    }
    private void viewOnClick(){

        // The delete button does nothing when no digits are typed. Otherwise it drops the last
        // digit and repaints the dots; the shortened input cannot reach the judging length.
        mDel.setOnClickListener(v -> {
            if (!passWord.isEmpty()) {
                passWord = passWord.substring(0, passWord.length() - 1);
                updateAndJudgment();
            }
        });

        // Opens the fingerprint screen on demand. The row is visible only when "useFingerprint" is
        // set.
        mSwitchUnlock.setOnClickListener(v ->{
            openFingerprint();
        });

    }

    /**
     * 销毁密码窗口管理器
     */
    public void destroy() {
        // The window is removed while the context is still set, and only then are the context and
        // callback references dropped.
        Log.d(TAG, "密码管理类执行onDestroy");
        hidePasswordWindow();
        context = null;
        callback = null;
    }

    /**
     * 隐藏密码窗口
     */
    public void hidePasswordWindow() {
        // Without a WindowManager or view nothing can be removed, so only the flag is reset.
        if (windowManager == null || mUnLockInflate == null) {
            mIsViewAdded = false;
            Log.w(TAG, "输出密码管理器或窗口为空！");
            return;
        }

        try {
            // Removal is tried when the view is attached or still has a parent. A failure is
            // logged, and the finally block clears mIsViewAdded either way.
            if (mUnLockInflate.isAttachedToWindow()) {
                windowManager.removeView(mUnLockInflate);
                Log.d(TAG, "密码窗口已隐藏");
            } else if (mUnLockInflate.getParent() != null) {
                windowManager.removeView(mUnLockInflate);
            }

        } catch (Exception e) {
            Log.e(TAG, "解除密码窗口失败：", e);
        } finally {
            mIsViewAdded = false;
        }
    }

    /**
     * viewId must belong to the inflated layout; updateAndJudgment passes the dots row.
     */
    public void shake(@IdRes int viewId) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake_anim);
        View v = mUnLockInflate.findViewById(viewId);
        v.startAnimation(anim);
    }

    /** Shows the window through the given WindowManager. */
    public void showPasswordWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
        showPasswordWindow();
    }

    /**
     * 显示密码窗口
     */
    public void showPasswordWindow() {
        // The flags and password are reread on every show, so values changed while this manager
        // lives take effect the next time the window is shown.
        mShowFingerprint = CacheToolsUtil.getInstance().getBoolean("useFingerprint",false);
        mSwitchUnlock.setVisibility(mShowFingerprint ? View.VISIBLE : View.GONE);
        correctPassword = CacheToolsUtil.getInstance().getString("myPassword");
        // 根据密码长度显示/隐藏小圆点
        mPassWordFi.setVisibility(correctPassword.length() >= 5 ? View.VISIBLE : View.GONE);
        mPassWordSi.setVisibility(correctPassword.length() == 6 ? View.VISIBLE : View.GONE);

        // 设置锁定视图时间
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = timeFormat.format(new Date());
        mOpenTime.setText(time);

        mShowUnlock = CacheToolsUtil.getInstance().getBoolean("useUnlock",false);
        // Fingerprint starts automatically only when it is enabled and "useUnlock" is still true.
        // Only fingerprint success sets that flag true, while cancel and a correct password set it
        // false.
        if (mShowFingerprint&&mShowUnlock){
            openFingerprint();
        }

        setLayoutParam();

        // 基本检查：确保windowManager和视图存在
        if (windowManager == null || mUnLockInflate == null) {
            return;
        }
        // An attached view is already on screen, so the flag is resynced and no second add is
        // made.
        if (mUnLockInflate.isAttachedToWindow()) {
            mIsViewAdded = true;
            Log.w(TAG, "锁定视图已显示");
            return;
        }

        // The flag is true but the view is detached, so the flag is stale; any leftover parent is
        // removed before the fresh add.
        if (mIsViewAdded) {
            Log.w(TAG, "锁定悬浮窗未显示但标志为true。请重置并重新添加");
            mIsViewAdded = false;
            if (mUnLockInflate.getParent() != null) {
                try {
                    windowManager.removeView(mUnLockInflate);
                } catch (Exception e) {
                    Log.e(TAG, "移除原有锁定悬浮窗失败", e);
                }
            }
        }

        // Only IllegalStateException is caught here; when it occurs the flag stays false.
        try {
            windowManager.addView(mUnLockInflate, layoutParams);
            mIsViewAdded = true;
            Log.d(TAG, "正常添加密码锁定窗口");
        } catch (IllegalStateException e) {
            Log.e(TAG, "添加密码锁定窗口失败：", e);
            mIsViewAdded = false;
        }
    }

    /**
     * A previous wrong-password message is cleared on the next input change. The input is judged
     * once it reaches the stored length, and then the dots are repainted from the input, which may
     * have just been reset.
     */
    public void updateAndJudgment() {
        if (mEnterText.getText().equals(context.getString(R.string.wrong_password))) {
            mEnterText.setText(context.getString(R.string.enter_password));
            mEnterText.setTextColor(Color.parseColor("#333333"));
        }

        // With "1234" stored, "123" is not judged. Typing "1235" shows the error, shakes the dots
        // and clears the input, so all the dots repaint empty.
        if (passWord.length() == correctPassword.length()) {
            if (passWord.equals(correctPassword)) {
                ToastUtils.show("密码解锁成功");
                mEnterText.setText("密码解锁成功");

                hidePasswordWindow();

                if (callback != null) {
                    // Setting "useUnlock" to false keeps the next show from opening the
                    // fingerprint screen on its own.
                    CacheToolsUtil.getInstance().putBoolean("useUnlock",false);
                    callback.onPasswordSuccess();
                }
            } else {
                mEnterText.setText(context.getString(R.string.wrong_password));
                mEnterText.setTextColor(Color.parseColor("#EF5141"));
                shake(R.id.rl_enter_password_dots);
            }
            passWord = "";
        }

        // Both drawables are loaded fresh on each call and shared by the six dots.
        Drawable bgWithPassword = context.getDrawable(R.drawable.enter_password_bg);
        Drawable bgEmpty = context.getDrawable(R.drawable.enter_password_null_bg);

        // Dot n gets the filled background once at least n digits are typed.
        mPassWordSt.setBackgroundDrawable(passWord.isEmpty() ? bgEmpty : bgWithPassword);
        mPassWordNd.setBackgroundDrawable(passWord.length() >= 2 ? bgWithPassword : bgEmpty);
        mPassWordRd.setBackgroundDrawable(passWord.length() >= 3 ? bgWithPassword : bgEmpty);
        mPassWordFo.setBackgroundDrawable(passWord.length() >= 4 ? bgWithPassword : bgEmpty);
        mPassWordFi.setBackgroundDrawable(passWord.length() >= 5 ? bgWithPassword : bgEmpty);
        mPassWordSi.setBackgroundDrawable(passWord.length() == 6 ? bgWithPassword : bgEmpty);
    }
}

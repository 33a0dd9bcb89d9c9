/*
 * Lets the user type a numeric password of up to six digits on a custom keypad and stores it under
 * the "myPassword" cache key. Each key press from NumericKeyboard updates the password string and
 * the matching one of six digit views, and the finish view accepts the result once it has at least
 * four digits. Whether a password is already stored decides two things: on first setup, saving can
 * be gated on a fingerprint dialog when biometrics are available, and leaving the screen without a
 * stored password shuts the app down instead of going back.
 */
package com.xq.shoujisuo.ui.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.xq.shoujisuo.aop.SingleClick;
import library.core.base.util.ExitPromptChecker;
import app.countdown.AppExitManager;
import app.ui.dialog.FingerprintDialogs;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.BiometricAuthHelper;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.NumericKeyboard;

/**
 *    desc   : 修改密码
 */
public class ChangePasswordActivity extends AppActivity implements NumericKeyboard.KeyboardListener{

    private NumericKeyboard keyboard;
    private AppCompatTextView digitView1;
    private AppCompatTextView digitView2;
    private AppCompatTextView digitView3;
    private AppCompatTextView digitView4;
    private AppCompatTextView digitView5;
    private AppCompatTextView digitView6;
    private AppCompatTextView finishView;

    /**
     * Digits typed so far, kept between 0 and 6 characters; its length also picks which digit view
     * is updated.
     */
    private String password = "";

    @Override
    public int getLayoutId() {
        return R.layout.change_password_activity;
    }

    @Override
    public void initView() {

        keyboard = findViewById(R.id.nk_password_keyboard);
        digitView1 = findViewById(R.id.tv_change_password_st);
        digitView2 = findViewById(R.id.tv_change_password_nd);
        digitView3 = findViewById(R.id.tv_change_password_rd);
        digitView4 = findViewById(R.id.tv_change_password_four);
        digitView5 = findViewById(R.id.tv_change_password_five);
        digitView6 = findViewById(R.id.tv_change_password_six);
        finishView = findViewById(R.id.tv_change_password_finish);
        // 设置点击监听器
        setOnClickListener(finishView);
        keyboard.initKeyboard();

        keyboard.setKeyboardListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onBackPressed() {
        // With a stored password this is an ordinary back; without one the screen can only be left
        // by exiting the app.
        if(!"".equals(CacheToolsUtil.getInstance().getString("myPassword",""))) {
            super.onBackPressed();
        }else{
            // The first press only shows a hint; a second press, as judged by ExitPromptChecker,
            // goes on to exit.
            if (!ExitPromptChecker.isSecondPress()) {
                showToastResource(R.string.home_exit_hint);
                return;
            }
            // The exit is marked in the cache and the saved countdown is cleared before the
            // process ends.
            CacheToolsUtil.getInstance().putBoolean("exitApp", true);
            CacheToolsUtil.getInstance().putString("recordCountdown", "");
            moveTaskToBack(false);
            // The 300 ms delay lets the task move to the background before every activity is
            // finished and the process is killed.
            postDelayed(() -> {
                AppExitManager.getInstance().finishAllActivities();
                System.exit(0);
            },300);
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's back button follows the same rule as the back key, but it exits on the
        // first tap with no second-press prompt.
        if(!"".equals(CacheToolsUtil.getInstance().getString("myPassword",""))) {
            super.onLeftClick(view);
        }else{
            CacheToolsUtil.getInstance().putBoolean("exitApp", true);
            CacheToolsUtil.getInstance().putString("recordCountdown", "");
            moveTaskToBack(false);
            postDelayed(() -> {
                AppExitManager.getInstance().finishAllActivities();
                System.exit(0);
            },300);
        }
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        if (view == finishView) {
           // Fewer than four digits is rejected: "123" gets the hint, while "1234" goes on to be
           // saved.
           if(password.length() < 4){
               showToastResource(R.string.please_set_digit_password);
           }else{
               showToast(getString(R.string.change_password_successful_operation)+password);
               // An empty stored value means first-time setup, the only case in which a
               // fingerprint dialog is offered.
               if("".equals(CacheToolsUtil.getInstance().getString("myPassword",""))) {
                   // 检查生物识别是否可用
                   BiometricAuthHelper authHelper = new BiometricAuthHelper(getActivity());
                   BiometricAuthHelper.BiometricStatus status = authHelper.checkBiometricStatus();
                   // When biometrics are available, the password is saved and the screen closed
                   // only from the dialog's confirm listener.
                   if(status == BiometricAuthHelper.BiometricStatus.AVAILABLE) {
                       new FingerprintDialogs.SetFingerprintDialog(this)
                               .setOnConfirmListener(dialog -> {
                                   // 保存密码
                                   CacheToolsUtil.getInstance().putString("myPassword", password);
                                   finish();
                               })
                               .show();
                   }else{
                       // 保存密码
                       CacheToolsUtil.getInstance().putString("myPassword", password);
                       finish();
                   }
               }else{
                   // 保存密码
                   CacheToolsUtil.getInstance().putString("myPassword", password);
                   finish();
               }
           }
        }
    }

    @Override
    public void onKeyClick(int key) {
        // -2 is the backspace key; any other value is appended to the password as its decimal
        // text.
        if(key == -2){
            //退格
            if(password.length() >= 1){
                password = password.substring(0,password.length()-1);
            }
            // The length after removal names the slot just freed: deleting from "123" leaves "12",
            // length 2, so digitView3 goes back to "-". Backspace on an empty password resets
            // digitView1 again.
            if(password.length() == 0){
                digitView1.setText("-");
            }else if(password.length() == 1){
                digitView2.setText("-");
            }else if(password.length() == 2){
                digitView3.setText("-");
            }else if(password.length() == 3){
                digitView4.setText("-");
            }else if(password.length() == 4){
                digitView5.setText("-");
            }else if(password.length() == 5){
                digitView6.setText("-");
            }
        }else{
            //输入数字
            if(password.length() < 6) {
                password += key;
                // The length after appending names the slot just filled: typing 7 after "12" gives
                // "127", length 3, so digitView3 shows 7.
                if(password.length() == 1 ){
                    digitView1.setText(""+key);
                }else if(password.length() == 2){
                    digitView2.setText(""+key);
                }else if(password.length() == 3){
                    digitView3.setText(""+key);
                }else if(password.length() == 4){
                    digitView4.setText(""+key);
                }else if(password.length() == 5){
                    digitView5.setText(""+key);
                }else if(password.length() == 6){
                    digitView6.setText(""+key);
                }
            }
        }
    }

}

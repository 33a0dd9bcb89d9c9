/*
 * Unlocks with a four-digit password. Digits arrive from the NumericKeyboard through appendDigit,
 * and the delete button removes the last one; both paths then call updatePasswordDisplay. At four
 * digits that method compares the input with the password read from the "myPassword" cache entry.
 * A match stops LockAppService and opens HomeActivity; a mismatch clears the input, shakes the dot
 * row and shows an error toast. It then paints the four dots white or grey according to the input
 * length.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.service.LockAppService;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.widget.NumericKeyboard;

/**
 *    desc   : 输入密码解锁界面
 */
public class EnterPasswordActivity extends AppActivity implements NumericKeyboard.OnDigitListener {

    public AppCompatImageView deleteButton; // 删除图片按钮
    public AppCompatTextView dotFirst; // 第一个点
    public AppCompatTextView dotSecond; // 第二个点
    public AppCompatTextView dotThird; // 第三个点
    public AppCompatTextView dotFourth; // 第四个点
    public NumericKeyboard keyboard; // 键盘控件类实例
    /**
     * Holds zero to four digit characters; a mismatch at four resets it to empty.
     */
    public String inputPassword = ""; // 存储用户输入的密码
    /**
     * Replaced in initData by the value cached under "myPassword", so this literal applies only
     * before then.
     */
    public String savedPassword = "9531"; // 初始密码

    @Override
    public int getLayoutId() {
        return R.layout.enter_password_activity;
    }

    @Override
    public void initView() {
        deleteButton = findViewById(R.id.iv_enter_password_del);
        dotFirst = findViewById(R.id.tv_enter_password_st);
        dotSecond = findViewById(R.id.tv_enter_password_nd);
        dotThird = findViewById(R.id.tv_enter_password_rd);
        dotFourth = findViewById(R.id.tv_enter_password_four);
        keyboard = findViewById(R.id.nk_enter_password_keyboard); // 初始化数字键盘控件
        // Lets the keyboard report pressed digits through appendDigit.
        keyboard.setOnDigitListener(this); // 注册监听器，用于判断用户按的是哪个按键
        setOnClickListener(deleteButton);
    }

    @Override
    public void initData() {
        savedPassword = CacheToolsUtil.getInstance().getString("myPassword");
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        deleteLastDigit(v);
    }

    /**
     * 删除最后一位数字
     */
    private void deleteLastDigit(View view) {
        // 用于删除按钮
        if (view == deleteButton) {
            // Does nothing when the input is already empty.
            if (inputPassword.length() >= 1) {
                // 删除字符串的最后一个字符
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                updatePasswordDisplay();
            }
        }
    }

    @Override
    public void appendDigit(int digit) {
        // 限制字符串只能连接四个数字
        if (inputPassword.length() < 4) {
            // The int is appended as its decimal text, so "95" plus 3 becomes "953".
            inputPassword += digit; // 将用户点击的数字连接到字符串中
        }
        // The display is refreshed even when a digit was dropped at the four-digit limit.
        updatePasswordDisplay(); // 更新显示输入密码
    }

    /**
     * 更新显示输入的密码
     */
    public void updatePasswordDisplay() {
        // 当输入的密码达到四位时判断是否要解锁应用
        if (inputPassword.length() == 4) {
            // On a match the input is not cleared and this activity is not finished here.
            if (inputPassword.equals(savedPassword)) {
                showToast((CharSequence) "成功");
                // 停止显示超时解锁界面的锁定服务
                stopService(new Intent(getActivity(), LockAppService.class));
                // 跳转主界面
                startActivity(new Intent(getActivity(), HomeActivity.class));
            } else {
                // Clearing before the painting below leaves all four dots grey after a wrong
                // password.
                inputPassword = "";
                // 晃动输入密码框
                shakeView(R.id.rl_enter_password_dots);
                // 用户输入密码不对，提示错误
                showToastResource(R.string.wrong_password);
            }
        }

        // White marks an entered digit and grey marks an empty slot.
        Drawable whiteDrawable = getResources().getDrawable(R.drawable.enter_password_bg);
        Drawable greyDrawable = getResources().getDrawable(R.drawable.enter_password_null_bg);

        // Dots fill from left to right by length; with "95" the first two are white and the last
        // two grey.
        if (inputPassword.length() == 1) { // 当为一位时
            dotFirst.setBackgroundDrawable(whiteDrawable);
            dotSecond.setBackgroundDrawable(greyDrawable);
            dotThird.setBackgroundDrawable(greyDrawable);
            dotFourth.setBackgroundDrawable(greyDrawable);
        } else if (inputPassword.length() == 2) {  // 当为两位时
            dotFirst.setBackgroundDrawable(whiteDrawable);
            dotSecond.setBackgroundDrawable(whiteDrawable);
            dotThird.setBackgroundDrawable(greyDrawable);
            dotFourth.setBackgroundDrawable(greyDrawable);
        } else if (inputPassword.length() == 3) { // 当为三位时
            dotFirst.setBackgroundDrawable(whiteDrawable);
            dotSecond.setBackgroundDrawable(whiteDrawable);
            dotThird.setBackgroundDrawable(whiteDrawable);
            dotFourth.setBackgroundDrawable(greyDrawable);
        } else if (inputPassword.length() == 4) {  // 当为四位时
            dotFirst.setBackgroundDrawable(whiteDrawable);
            dotSecond.setBackgroundDrawable(whiteDrawable);
            dotThird.setBackgroundDrawable(whiteDrawable);
            dotFourth.setBackgroundDrawable(whiteDrawable);
        } else { // 当为0位时
            dotFirst.setBackgroundDrawable(greyDrawable);
            dotSecond.setBackgroundDrawable(greyDrawable);
            dotThird.setBackgroundDrawable(greyDrawable);
            dotFourth.setBackgroundDrawable(greyDrawable);
        }
    }

    /**
     * 输入密码错误晃动效果
     */
    public void shakeView(int viewId) {
        // 加载晃动动画
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        // 找到需要执行动画的视图
        View viewToShake = findViewById(viewId);
        // 设置动画
        viewToShake.startAnimation(shake);
    }
}

/*
 * Drives the login screen: a phone and SMS-code form, WeChat and QQ sign-in, and a policy checkbox
 * that gates each login action. Clicks arrive in onClick, which shows an agreement dialog for the
 * SMS, login, WeChat and QQ views while agreed is false, and otherwise passes the view to click.
 * click dispatches to sendSmsCode, phoneLogin, weChatLogin or qqLogin. Each login path posts a
 * request through EasyHttp and, when the response code is 200, reaches saveLoginState through
 * handleLoginBean, which stores the token in UserSession and clears the agreement state.
 * initPrivacyText turns the two bracketed agreement titles in the policy text into clickable
 * links.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import com.fm.openinstall.OpenInstall;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.view.CountdownView;
import com.hjq.widget.view.RegexEditText;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.InputTextHelper;
import com.xq.shoujisuo.utils.UserInfoUtils;

import core.app.ThirdPartyLogin;
import app.net.request.AuthLoginRequest;
import app.net.request.PhoneLoginRequest;
import app.net.request.SmsCodeRequest;
import app.data.bean.CacheKeys;
import core.app.common.data.model.LoginBean;
import app.net.response.ApiResult;
import app.data.bean.UserSession;
import app.ui.dialog.AgreementDialogs;

import org.jetbrains.annotations.Nullable;

/**
 * Login screen whose views are bound in initView and filled in initData.
 */
public final class LoginActivity extends AppActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Whether the user has accepted the agreements. It is set by the checkbox and by the confirm
     * dialog, and reset to false after a successful login so the next login must be agreed to
     * again.
     */
    private boolean                           agreed = false;
    /**
     * Taken from the launching intent and only passed on to UserInfoUtils.getUserAllInfo after
     * login.
     */
    private boolean                       isJump = true;
    private AppCompatTextView                 policyText;
    private AppCompatImageView                closeButton;
    private RegexEditText                          phoneEdit;
    private RegexEditText                         codeEdit;
    private CountdownView                         countdownView;
    private AppCompatTextView                    loginButton;
    private AppCompatImageView                 wxLoginImage;
    private AppCompatImageView                 qqLoginImage;
    private AppCompatCheckBox       agreeCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        policyText=findViewById(R.id.tv_policy);
        closeButton=findViewById(R.id.iv_close);
        phoneEdit=findViewById(R.id.ret_user_phone);
        codeEdit=findViewById(R.id.ret_login_check);
        countdownView=findViewById(R.id.cv_time);
        loginButton=findViewById(R.id.tv_login_now);
        wxLoginImage=findViewById(R.id.iv_wx_login);
        qqLoginImage=findViewById(R.id.iv_qq_login);
        agreeCheckBox = findViewById(R.id.cb_agree_policy);
        setOnClickListener(countdownView,closeButton,loginButton,wxLoginImage,qqLoginImage,agreeCheckBox,policyText);
    }

    @Override
    public void initData() {
        // When the caller sets no "isJump" extra, the value defaults to true.
        isJump = getIntent().getBooleanExtra("isJump",true);
        initPrivacyText();
        // Pre-fills the phone field with the number that phoneLogin stored in UserSession after an
        // earlier successful phone login.
        if (!TextUtils.isEmpty(UserSession.getInstance().getPhoneNum())){
            phoneEdit.setText(UserSession.getInstance().getPhoneNum());
        }

        // Registers both input fields with InputTextHelper, with loginButton as the main view and
        // alpha enabled.
        InputTextHelper.with(getActivity())
                .addView(phoneEdit)
                .addView(codeEdit)
                .setMain(loginButton)
                .setAlpha(true)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result, with this context, to ThirdPartyLogin.handleActivityResult.
        ThirdPartyLogin.handleActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        // Only the SMS, WeChat, QQ and login views are gated here. The checkbox, close button and
        // policy text fall through to click directly.
        switch (view.getId()){
            case R.id.cv_time:
            case R.id.iv_wx_login:
            case R.id.tv_login_now:
            case R.id.iv_qq_login:
                if (!agreed){
                    // The clicked view is copied into a final local so the anonymous dialog
                    // listener can pass it on to click later.
                    final View v = view;
                    new AgreementDialogs.AgreeConfirmDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View subv) {
                            // Confirming the dialog ticks the checkbox and sets agreed before
                            // replaying the click, so click's own agreement checks pass and the
                            // original action goes ahead.
                            agreeCheckBox.setChecked(true);
                            agreed = true;
                            click(v);
                        }
                    }).show();
                    // Returning here keeps the action from running until the dialog is confirmed.
                    return;
                }
                break;
        }

        click(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Routes a view to its action by identity. Every action except close and the checkbox checks
     * agreed again, and shows a toast instead of acting when it is false.
     */
    public void click(View view ){
        if (view==countdownView){
            if (!agreed){
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            }
            if (!sendSmsCode()){
                return;
            }
        }else if (view == agreeCheckBox){
            // Mirrors the checkbox's new state, so unticking it locks the login actions again.
            agreed = agreeCheckBox.isChecked();
        }else if (view == wxLoginImage){
            if (!agreed){
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            }
            if (!weChatLogin()){
                return;
            }
        }else if (view == loginButton){
            if (!agreed){
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            }
            if (!phoneLogin()){
                return;
            }
        }else if (view == qqLoginImage){

            if (!agreed){
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            }
            if (!qqLogin()){
                return;
            }

        }else if (view == closeButton){
            finish();
        }
    }

    /**
     * 初始化隐私政策文本
     */
    private void initPrivacyText() {
        String text = policyText.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(text);
        // Each title is six characters including its brackets, so a title found at index 10 spans
        // 10 to 16.
        int start_first=text.indexOf("《隐私协议》");
        int start_second=text.indexOf("《用户协议》");
        setClickSpans(style,start_first,start_first+6,start_second,start_second+6);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(style);
        // The link colour is applied through the paint's link colour. The highlight is made
        // transparent so a tapped link shows no background flash.
        policyText.setLinkTextColor(Color.parseColor("#21CF7F"));
        policyText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 发送验证码
     */
    private boolean sendSmsCode() {
        // Only an entry of exactly 11 characters passes. A 10-character entry shows the phone
        // error toast and starts no countdown or request.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())||phoneEdit.getText().toString().length()!=11){
            ToastUtils.show(R.string.common_phone_input_error);
            return false;
        }
        // The countdown starts as soon as the request is sent, before any reply arrives.
        countdownView.start();
        // The casts need getContext() to return an object that implements LifecycleOwner and
        // OnHttpListener. Otherwise a ClassCastException is thrown.
        EasyHttp.post((LifecycleOwner) getContext())
                .api(new SmsCodeRequest()
                        .setPhoneNumber(phoneEdit.getText().toString()))
                .request(new HttpCallback<ApiResult>((OnHttpListener) getContext()) {

                    @Override
                    public void onSucceed(ApiResult SmsCode) {
                        ToastUtils.show(R.string.verification_code_has_been_sent);
                    }
                });
        // Returns true once the request is queued. The send result only shows up later as a toast
        // in onSucceed.
        return true;
    }

    /**
     * 保存登录状态
     */
    private void saveLoginState(LoginBean loginBean) {
        UserSession.getInstance().setToken(loginBean.getToken());
        UserSession.getInstance().setIsLoginState(true);
        codeEdit.setText("");
        UserInfoUtils.getUserAllInfo(getContext(),isJump);
        agreed = false;
        agreeCheckBox.setChecked(false);
        OpenInstall.reportEffectPoint("register", 1);
        ToastUtils.show("登录成功~");
    }

    /**
     * Attaches the policy link to the range [start, end) and the service link to [start2, end2),
     * then returns the same builder it was given.
     */
    private SpannableStringBuilder setClickSpans(SpannableStringBuilder giveStyle,int start,int end,int start2,int end2){
        ClickableSpan firstSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                GDTUtils.openPolicyURL(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour that ClickableSpan sets but removes its default underline.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan secondSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                GDTUtils.openServiceURL(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };


        // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of a title is not added to
        // the link.
        giveStyle.setSpan(firstSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giveStyle.setSpan(secondSpan,start2,end2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       return giveStyle;
    }

    private boolean weChatLogin(){
        Log.d("status", " = " + CacheKeys.LoginPlatform.WE_CHAT.getStatus());
        // Authorization runs asynchronously, so this method returns true right away. The server
        // login happens in the callback, and only when the auth payload is non-empty.
        ThirdPartyLogin.weChatAuth(getContext(), new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onAuthSuccess(String jsonObject) {
                // The auth payload is sent unchanged as the request data, tagged with the WeChat
                // platform status and the ACCESS_TOKEN token type.
                if (!TextUtils.isEmpty(jsonObject)) {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new AuthLoginRequest()
                                    .setAuthType(CacheKeys.LoginPlatform.WE_CHAT.getStatus())
                                    .setData(jsonObject)
                                    .setAuthModeType(CacheKeys.TokenType.ACCESS_TOKEN.getStatus()))
                            .request(new HttpCallback<LoginBean>((OnHttpListener) getContext()) {

                                @Override
                                public void onSucceed(LoginBean loginBean) {
                                    Log.i("onSucceed", " = " + loginBean.getMsg());
                                    Log.i("onSucceed", " = " + loginBean.getCode());
                                    // Only code 200 counts as a login. Any other code shows the
                                    // server's message.
                                    if (loginBean.getCode() == 200) {
                                        handleLoginBean(LoginActivity.this,loginBean);
                                    }else {
                                        ToastUtils.show(loginBean.getMsg());
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    Log.i("onFail", " = " + e);
                                }
                            });
                }

            }
        });
        // true means the auth flow was started, not that the login succeeded.
        return true;

    }

    private boolean qqLogin(){
        ThirdPartyLogin.qqAuth(getContext(), new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onAuthSuccess(String jsonObject) {
                // Same flow as weChatLogin but tagged with the QQ platform status.
                if (!TextUtils.isEmpty(jsonObject)) {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new AuthLoginRequest()
                                    .setAuthType(CacheKeys.LoginPlatform.QQ.getStatus())
                                    .setData(jsonObject)
                                    .setAuthModeType(CacheKeys.TokenType.ACCESS_TOKEN.getStatus()))
                            .request(new HttpCallback<LoginBean>((OnHttpListener) getContext()) {

                                @Override
                                public void onSucceed(LoginBean loginBean) {
                                    Log.i("onSucceed", " = " + loginBean.getMsg());
                                    Log.i("onSucceed", " = " + loginBean.getCode());
                                    if (loginBean.getCode() == 200) {
                                        handleLoginBean(LoginActivity.this,loginBean);
                                    }else {
                                        // A null server message is replaced by the fixed text
                                        // "Error" so the toast always has content.
                                        if (loginBean.getMsg()!=null){
                                            ToastUtils.show(loginBean.getMsg());
                                        }else {
                                            ToastUtils.show("Error");
                                        }
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    Log.i("onFail", " = " + e);
                                }
                            });
                }

            }
        });
        return true;
    }

    private boolean phoneLogin() {

        // Validates in order: the phone must be 11 characters, then the code must be non-empty.
        // The first failing field gets focus and no request is sent.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())||phoneEdit.getText().toString().length()!=11){
            ToastUtils.show(R.string.common_phone_input_error);
            phoneEdit.requestFocus();
            return false;
        }else if (TextUtils.isEmpty(codeEdit.getText().toString())){
            ToastUtils.show(R.string.common_code_error_hint);
            codeEdit.requestFocus();
            return false;
        }
        EasyHttp.post((LifecycleOwner) getContext())
                .api(new PhoneLoginRequest()
                        .setPhoneNumber(phoneEdit.getText().toString())
                        .setSmsCode(codeEdit.getText().toString()))
                .request(new HttpCallback<LoginBean>((OnHttpListener) getContext()) {

                    @Override
                    public void onSucceed(LoginBean loginBean) {
                        Log.i(TAG, "onSucceed");
                        if (loginBean.getCode() != 200){
                            ToastUtils.show(loginBean.getMsg());
                        }else {
                            // The trimmed phone is saved before the login state, so initData can
                            // pre-fill it on the next visit.
                            UserSession.getInstance().setPhoneNum(phoneEdit.getText().toString().trim());
                            handleLoginBean(LoginActivity.this,loginBean);
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        Log.i("onFail", " = " + e);
                    }
                });
        return true;
    }

    /**
     * Static entry point that takes the activity explicitly, so the anonymous HTTP callbacks can
     * pass LoginActivity.this.
     */
    public static void handleLoginBean(LoginActivity loginActivity,LoginBean loginBean){
        loginActivity.saveLoginState(loginBean);
    }
}

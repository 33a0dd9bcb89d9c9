/*
 * Contact-support screen with three buttons under a title bar that sits below a status bar with
 * light icons. onClick dispatches by comparing the clicked view with the stored buttons. The email
 * button shows the address as a toast, the WeChat button shows a hint and then opens customer
 * service through WeChatHelper, and the QQ button copies the number to the clipboard.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;

import com.xq.shoujisuo.aop.SingleClick;
import app.common.social.WeChatHelper;

import com.hjq.bar.TitleBar;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 联系客服
 */
public class ContactActivity extends AppActivity {

    private AppCompatButton emailButton;
    private AppCompatButton wxButton;
    private AppCompatButton qqButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView() {
        // 状态栏配置
        getStatusBarConfig().statusBarDarkFont(false).init();

        // 标题栏
        TitleBar titleBar = findViewById(R.id.tb_contact);
        emailButton = findViewById(R.id.btn_contact_email);
        wxButton = findViewById(R.id.btn_contact_wx);
        qqButton = findViewById(R.id.btn_contact_qq);

        ImmersionBar.setTitleBar(getActivity(),titleBar);

        setOnClickListener(emailButton, wxButton, qqButton);
    }

    @Override
    public void initData() {

    }

    /**
     * 取父类设置的相反值
     */
    @Override
    public boolean shouldOffsetStatusBar() {
        // Returns the opposite of the base class's choice, because the title bar here handles the
        // status bar offset itself.
        return !super.shouldOffsetStatusBar();
    }

    /**
     * Requires API 23 because getSystemService(Class) on Context was added in that version.
     */
    @SingleClick
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        if (v == emailButton) {
            showToastResource(R.string.contact_email_num);
        } else if (v == wxButton) {
            // 打开微信客服
            showToastResource(R.string.share_platform_jumpwx_hint);
            String appId="YOUR_CORP_ID";
            String oriId="YOUR_WECHAT_APP_ID";
            String kfUrl="https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            WeChatHelper.openCustomerService(getContext(),oriId,appId,kfUrl);
        } else if (v == qqButton) {
            // 复制 QQ 号到粘贴板
            ClipboardManager qqManager = getSystemService(ClipboardManager.class);
            // "string" is only the clip label; the copied text is the contact_qq_num resource.
            qqManager.setPrimaryClip(ClipData.newPlainText("string", getString(R.string.contact_qq_num)));
            showToastResource(R.string.share_platform_copy_hint);
        }
    }
}

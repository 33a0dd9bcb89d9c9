/*
 * Settings tab hosted by HomeActivity. initView looks up seven SettingBar rows and registers this
 * fragment as their click listener. onClick then opens the matching target: the password and
 * permission rows start activities, and the feedback row uses FeedbackActivityNew.start. The
 * policy, agreement, third-party and info-list rows call GDTUtils helpers.
 */
package com.ralvifen.kidapp.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.hjq.widget.layout.SettingBar;
import com.qq.e.adsa.FeedbackActivityNew;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.TitleBarFragment;
import com.xq.shoujisuo.ui.activity.ChangePasswordActivity;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.PermissionSettingsActivity;

import lib.app.aop.annotation.SingleClick;

public final class SettingFragment extends TitleBarFragment<HomeActivity> {

    private SettingBar changePasswordBar, permissionBar, privacyBar, agreementBar, feedbackBar,thirdUrlBar,infoListBar;

    public static SettingFragment newInstance()
    {
        return new SettingFragment();
    }


    @Override
    public boolean isTitleBarEnabled() {
        // Inverts the base class answer, so the title bar is enabled exactly when the base class
        // would turn it off.
        return !super.isTitleBarEnabled();
    }



    /**
     * Matches by reference against the fields set in initView; a view that is none of them falls
     * through and does nothing.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == changePasswordBar) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        } else if (view == permissionBar) {
            startActivity(new Intent(getActivity(), PermissionSettingsActivity.class));
        } else if (view == privacyBar) {
            GDTUtils.openPolicyURL(getActivity());
        } else if (view == agreementBar) {
            GDTUtils.openServiceURL(getActivity());
        } else if(view == feedbackBar) {
            FeedbackActivityNew.start(getActivity());
        } else if (view == thirdUrlBar) {
            GDTUtils.openThirdURL(getActivity());
        } else if (view == infoListBar) {
            GDTUtils.openInfoList(getActivity());
        }
    }

    @Override
    public void initView() {
        changePasswordBar = findViewById(R.id.sb_setting_change_password);
        permissionBar = findViewById(R.id.sb_setting_permission_settings);
        privacyBar = findViewById(R.id.sb_setting_privacy_policy);
        agreementBar = findViewById(R.id.sb_setting_user_agreement);
        feedbackBar = findViewById(R.id.sb_setting_feedback);
        thirdUrlBar = findViewById(R.id.sb_setting_thirdurl);
        infoListBar = findViewById(R.id.sb_setting_infolists);
        // Listing a bar here is what routes its taps to onClick; a new bar must be added both here
        // and to the chain in onClick.
        setOnClickListener(changePasswordBar, permissionBar, privacyBar, agreementBar, feedbackBar,thirdUrlBar,infoListBar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_fragment;
    }

    @Override
    public void initData() {

    }


}

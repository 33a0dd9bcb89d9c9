/*
 * Settings screen that only supplies setting_activity as its layout; initView and initData do
 * nothing.
 */
package com.ralvifen.kidapp.ui.activity;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

/**
 *    desc   : 设置界面
 */
public final class SettingActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}

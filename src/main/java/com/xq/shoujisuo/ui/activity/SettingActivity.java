/*
 * An activity that only inflates setting_activity and has no views or data to set up.
 */
package com.xq.shoujisuo.ui.activity;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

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

/*
 * Bare screen that only inflates copy_activity; initView and initData do nothing, so everything
 * shown comes from the layout.
 */
package com.xq.shoujisuo.ui.activity;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

/**
 *    desc   : 拷贝界面
 */
public final class CopyActivity extends AppActivity{

    @Override
    public int getLayoutId() {
        return R.layout.copy_activity;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}

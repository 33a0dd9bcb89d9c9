/*
 * Routes the advanced-mode prompt shown before the first kid launcher start. Cancel starts the kid
 * launcher immediately, and confirm opens AdvancedModeActivity with the fragment's VIP flag; both
 * dismiss the dialog.
 */
package com.xq.shoujisuo.ui.fragment;

import com.hjq.base.BaseDialog;
import app.ui.dialog.MessageDialog;
import com.xq.shoujisuo.ui.activity.AdvancedModeActivity;

public class KidLauncherDialogListener implements MessageDialog.OnListener{
    public final HomeFragment fragment;

    public KidLauncherDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCancel(BaseDialog baseDialog) {
        HomeFragment.startKidLauncherFor(this.fragment);
        baseDialog.dismiss();
    }

    @Override
    public void onConfirm(BaseDialog baseDialog) {
        AdvancedModeActivity.start(this.fragment.getContext(), HomeFragment.isVipFor(this.fragment));
        baseDialog.dismiss();
    }
}

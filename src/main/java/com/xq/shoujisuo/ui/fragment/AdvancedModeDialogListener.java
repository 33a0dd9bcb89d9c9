/*
 * Routes the two buttons of the advanced-mode prompt that HomeFragment shows before a temporary
 * lock. Cancel dismisses the dialog and starts the temporary lock anyway. Confirm opens
 * AdvancedModeActivity with the fragment's VIP flag.
 */
package com.xq.shoujisuo.ui.fragment;

import com.hjq.base.BaseDialog;
import app.ui.dialog.MessageDialog;
import com.xq.shoujisuo.ui.activity.AdvancedModeActivity;

public class AdvancedModeDialogListener implements MessageDialog.OnListener {
    public final HomeFragment fragment;

    public AdvancedModeDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(BaseDialog dialog) {
        dialog.dismiss();
        HomeFragment.startTemporaryLockFor(this.fragment);
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        AdvancedModeActivity.start(this.fragment.getContext(), HomeFragment.isVipFor(this.fragment));
        dialog.dismiss();
    }
}

package com.xq.shoujisuo.ui.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

import app.net.request.DeleteUserRequest;
import app.common.base.http.model.DeleteUserResponse;
import app.common.base.ui.dialog.LogoutDialog;

import d.p.d.l.a_2;
import d.p.d.l.c_2;

/**
 * Handles the account deletion confirmation shown from SettingFragment.
 */
public class LogoutDialogListener implements LogoutDialog.Listener{
    public final SettingFragment fragment;
    
    public LogoutDialogListener(final SettingFragment f)
    {
        fragment=f;
    }
    
    @Override
    public void onConfirm(BaseDialog dialog, String content) {
        // The fragment's context is cast both to LifecycleOwner and to c_2. A host that is not
        // both throws ClassCastException.
        d.p.d.c_2.h((LifecycleOwner) fragment.getContext())
                .a(new DeleteUserRequest()
                        .setConfirmText(content)
                ).l(new a_2<DeleteUserResponse>((c_2) fragment.getContext()) {
            @Override
            public void onSucceed(DeleteUserResponse data) {
                // Only code 200 clears the local login. Any other code shows the server message,
                // and a failed request leaves everything unchanged.
                if (data.getCode() == 200) {
                    fragment.toast(fragment.getText(R.string.logout_logged_out));
                    SettingFragment.performLogout(fragment);
                } else {
                    fragment.toast(data.getMsg());
                }
            }
            @Override
            public void onFail(Exception e) {
            }
        });
    }
    
    @Override
    public void onCancel(BaseDialog dialog) {
    }
}

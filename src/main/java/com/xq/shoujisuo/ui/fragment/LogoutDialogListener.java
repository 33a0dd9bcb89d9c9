/*
 * Handles the answer to a confirm dialog opened from SettingFragment. On confirm it posts a
 * DeleteUserRequest carrying the dialog's text. A reply whose code is 200 shows the logged-out
 * message and logs the fragment out, while any other code shows the server's message. Cancelling
 * the dialog does nothing.
 */
package com.xq.shoujisuo.ui.fragment;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

import app.net.request.DeleteUserRequest;
import app.net.response.ApiResult;
import com.app.base.ui.dialog.ConfirmDialog;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

public class LogoutDialogListener implements ConfirmDialog.OnConfirmListener{
    public final SettingFragment fragment;
    
    public LogoutDialogListener(final SettingFragment f)
    {
        fragment=f;
    }
    
    @Override
    public void onConfirm(BaseDialog dialog, String content) {
        // The fragment's context is cast both to LifecycleOwner and to OnHttpListener. A host that
        // is not both throws ClassCastException.
        EasyHttp.post((LifecycleOwner) fragment.getContext())
                .api(new DeleteUserRequest()
                        .setConfirmText(content)
                ).request(new HttpCallback<ApiResult>((OnHttpListener) fragment.getContext()) {
            @Override
            public void onSucceed(ApiResult data) {
                // A reply can arrive successfully and still carry a non-200 code, and only code
                // 200 leads to logout.
                if (data.getCode() == 200) {
                    fragment.showToast(fragment.getText(R.string.logout_logged_out));
                    SettingFragment.performLogout(fragment);
                } else {
                    fragment.showToast(data.getMsg());
                }
            }
            @Override
            public void onFail(Exception e) {
                // Request failures are left to the base HttpCallback handling, and no logout
                // happens on this path.
                super.onFail(e);
            }
        });
    }
    
    @Override
    public void onCancel(BaseDialog dialog) {
    }
}

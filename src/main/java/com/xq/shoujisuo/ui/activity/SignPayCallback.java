/*
 * Runs the one-time Alipay chain: the order response's payTradeId is sent in a second request,
 * whose pay parameter goes to AliPayHelper. Both nested requests use the activity's context as
 * lifecycle owner and listener, so the activity must implement LifecycleOwner and OnHttpListener.
 * The result dialogs read the list and selection from the activity when the pay result arrives,
 * not when the order was placed. A non-200 code at either step is dropped without a message here,
 * and request failures go only to the base onFail.
 */
package com.xq.shoujisuo.ui.activity;

import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import d.pay.alipay.AliPayHelper;
import app.net.request.PayParamRequest;
import app.data.bean.PayOrderResponse;
import app.data.bean.WechatPayResponse;
import app.ui.dialog.PayResultDialog;

/**
 * One-time Alipay payment. The created order's payTradeId is exchanged for pay parameters with
 * platform type 2, and the returned pay parameter is handed to AliPayHelper.
 */
public class SignPayCallback extends HttpCallback<PayOrderResponse> {
    public final OpenVipActivity activity;

    public SignPayCallback(OpenVipActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(PayOrderResponse result) {
        // Only a 200 order response goes on; its data must hold the trade id that the second
        // request needs.
        if (result.getCode() == 200) {   //交易记录Id
            EasyHttp.post((LifecycleOwner) activity.getContext())
                    .api(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(2))
                    .request(new HttpCallback<WechatPayResponse>((OnHttpListener) activity.getContext()) {
                        @Override
                        public void onSucceed(WechatPayResponse result) {
                            // A non-200 pay-parameter response stops the chain silently, so the
                            // pay SDK is never opened.
                            if (result.getCode() == 200) {
                                AliPayHelper.with(activity.getActivity())
                                        .pay(result.getData().getPayParam(), new AliPayHelper.PayListener() {
                                            // onPayFailed() shows the failure dialog. onPaySuccess()
                                            // shows the success dialog and sets needReacquireUserInfo.
                                            // onPayError() shows a retry toast with the message.
                                            @Override
                                            public void onPayFailed() {
                                                // The failure dialog gets the price, name and
                                                // package id of the item at selectedIndex, plus the
                                                // current payType.
                                                new PayResultDialog.Builder(activity.getContext())
                                                        .setFailPayInfo(activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getNewPrice(), activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageName(), activity.getPayType(), activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageId()).show();
                                            }

                                            @Override
                                            public void onPaySuccess() {
                                                new PayResultDialog.Builder(activity.getContext())
                                                        .setCancelable(false)
                                                        .setSuccessText(activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageName()).show();
                                                CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                                            }

                                            @Override
                                            public void onPayError(int error_code, String message) {
                                                // The toast is the please_try_again string followed
                                                // directly by the SDK message; error_code is not
                                                // shown.
                                                ToastUtils.show(activity.getString(R.string.please_try_again) + message);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }
                    });

        }
    }

    @Override
    public void onFail(Exception e) {
        super.onFail(e);
    }
}

/*
 * Runs the WeChat pay chain: the order response's payTradeId is sent in a second request, whose
 * fields go to WxPayHelper. Both nested requests use the activity's context as lifecycle owner and
 * listener, so the activity must implement LifecycleOwner and OnHttpListener. The result dialogs
 * look up price, name and id from the adapter item at the activity's selectedIndex at the moment
 * the result arrives. A non-200 code at either step ends the chain with no message here, and
 * request failures go only to the base onFail.
 */
package com.xq.shoujisuo.ui.activity;

import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import d.pay.wechat.WxPayHelper;
import app.net.request.PayParamRequest;
import app.data.bean.PayOrderResponse;
import app.data.bean.WechatPayResponse;
import app.ui.dialog.PayResultDialog;

/**
 * WeChat payment. The created order's payTradeId is exchanged for pay parameters with platform
 * type 1. The returned fields are passed on in this order: partner id, prepay id, package, nonce,
 * timestamp, sign.
 */
public class WxPayCallback extends HttpCallback<PayOrderResponse> {
    public final OpenVipActivity activity;

    public WxPayCallback(OpenVipActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(PayOrderResponse result) {
        // Only a 200 order response goes on. Its data must hold the trade id used to request the
        // pay parameters.
        if (result.getCode() == 200) {   //交易记录Id
            // The same activity serves as lifecycle owner for the nested request, so that request
            // is tied to the screen that placed the order.
            EasyHttp.post((LifecycleOwner) activity.getContext())
                    .api(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(1)) //1代表微信支付  2代表支付宝支付
                    .request(new HttpCallback<WechatPayResponse>((OnHttpListener) activity.getContext()) {
                        @Override
                        public void onSucceed(WechatPayResponse result) {
                            // A non-200 pay-parameter response stops here without opening WeChat
                            // or showing anything.
                            if (result.getCode() == 200) {
                                WxPayHelper.with(activity.getActivity())
                                        .pay(result.getData().getPartnerid(), result.getData().getPrepayid(), result.getData().getPackageX(), result.getData().getNoncestr(), result.getData().getTimestamp(), result.getData().getSign(), new WxPayHelper.PayListener() {
                                            // onPayFailed() shows the failure dialog with the current
                                            // pay type. onPaySuccess() shows the success dialog and
                                            // sets needReacquireUserInfo. onPayError() shows a retry
                                            // toast with the message.
                                            @Override
                                            public void onPayFailed() {
                                                // payType is read at result time. On this path it
                                                // was 1 when the order was sent, but it reflects any
                                                // channel change made since then.
                                                new PayResultDialog.Builder(activity.getContext())
                                                        .setFailPayInfo(activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getNewPrice(), activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageName(), activity.getPayType(), activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageId())
                                                        .show();
                                            }

                                            @Override
                                            public void onPaySuccess() {
                                                // The success dialog cannot be cancelled, and
                                                // needReacquireUserInfo is set only in this success
                                                // callback.
                                                new PayResultDialog.Builder(activity.getContext())
                                                        .setCancelable(false)
                                                        .setSuccessText(activity.getVipListAdapter().getData().get(activity.getSelectedIndex()).getPackageName())
                                                        .show();
                                                CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                                            }

                                            @Override
                                            public void onPayError(int error_code, String message) {
                                                // The toast shows the please_try_again string
                                                // followed directly by the SDK message; error_code
                                                // is ignored.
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

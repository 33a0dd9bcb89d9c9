/*
 * Runs the Alipay step of a one-off purchase. A 200 order reply leads to a second POST for payment
 * parameters with platform type 2, and the returned parameter string is passed to AliPayHelper.
 * Success opens a new PayResultDialog with the stored product name and sets the
 * needReacquireUserInfo cache flag. Cancel and error show toasts. A non-200 reply at either
 * request ends the flow without a message.
 */
package app.ui.dialog;

import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.PayOrderResponse;
import app.data.bean.WechatPayResponse;
import app.net.request.PayParamRequest;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import d.pay.alipay.AliPayHelper;

// 支付宝下单回调
public class ProductPayCallback extends HttpCallback<PayOrderResponse> {
    /**
     * Only the context, activity, strings and product name are read, because the dialog closes as
     * soon as the order request is sent.
     */
    public final PayResultDialog.Builder builder;

    public ProductPayCallback(PayResultDialog.Builder builder, OnHttpListener callback) {
        super(callback);
        this.builder = builder;
    }

    @Override
    public void onSucceed(PayOrderResponse result) {
        // getData() is read without a null check, so a 200 reply must carry a payTradeId.
        if (result.getCode() == 200) {
            // The builder's context is cast to LifecycleOwner and OnHttpListener. Platform type 2
            // asks for Alipay parameters, against type 1 in the WeChat callback.
            EasyHttp.post((LifecycleOwner) builder.getContext()).api(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(2)).request(new HttpCallback<WechatPayResponse>((OnHttpListener) builder.getContext()) {
                @Override
                public void onSucceed(WechatPayResponse result) {
                    if (result.getCode() == 200) {
                        // Only getPayParam is read from the WechatPayResponse type. onPayFailed()
                        // shows the cancel text and calls dismiss() on the already closed builder.
                        // onPayError() appends the returned message to the retry text.
                        AliPayHelper.with(builder.getActivity()).pay(result.getData().getPayParam(), new AliPayHelper.PayListener() {
                            @Override
                            public void onPayFailed() {
                                ToastUtils.show(R.string.vip_dialog_cancel_pay);
                                builder.dismiss();
                            }

                            @Override
                            public void onPaySuccess() {
                                // Opening a new Builder leaves the first dialog closed. The
                                // product name comes from the first Builder.
                                new PayResultDialog.Builder(builder.getContext())
                                        .setCancelable(false)
                                        .setSuccessText(PayResultDialog.Builder.getPackageName(builder))
                                        .show();
                                // 向CacheToolsUtil添加标识，用以在是否需要重新拉取用户信息
                                CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                            }

                            @Override
                            public void onPayError(int errorCode, String msg) {
                                // The returned msg follows the retry text directly.
                                ToastUtils.show( builder.getString(R.string.please_try_again)+msg);
                            }
                        });
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // A failure of the parameter request goes to HttpCallback and the context's
                    // listener.
                    super.onFail(e);
                }
            });
        }
    }

    @Override
    public void onFail(Exception e) {
        // A failure of the order request goes to HttpCallback and the listener given in the
        // constructor.
        super.onFail(e);
    }
}

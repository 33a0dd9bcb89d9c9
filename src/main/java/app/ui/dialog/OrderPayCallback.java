/*
 * Runs the WeChat Pay step after a one-off order has been created. A 200 order reply triggers a
 * second POST for payment parameters with platform type 1, and a 200 parameter reply is handed to
 * WxPayHelper. Success opens a fresh PayResultDialog with the stored product name and sets the
 * needReacquireUserInfo cache flag. Cancel and error show toasts. The builder's context is cast to
 * both LifecycleOwner and OnHttpListener for the second request.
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
import d.pay.wechat.WxPayHelper;

public class OrderPayCallback extends HttpCallback<PayOrderResponse> {
        /**
         * The dialog this belongs to is already dismissed when replies arrive. Only its context,
         * activity, strings and product name are read.
         */
        public final PayResultDialog.Builder builder;

        public OrderPayCallback(PayResultDialog.Builder builder, OnHttpListener callback) {
            super(callback);
            this.builder = builder;
        }

        @Override
        public void onSucceed(PayOrderResponse result) {
            // A non-200 order reply ends the flow here with no message.
            if (result.getCode() == 200) {
                // The payTradeId from the order reply is the only link between the two requests.
                // Platform type 1 here, against 2 in the Alipay callback, picks the platform whose
                // parameters come back.
                EasyHttp.post((LifecycleOwner) builder.getContext()).api(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(1)).request(new HttpCallback<WechatPayResponse>((OnHttpListener) builder.getContext()) {
                    @Override
                    public void onSucceed(WechatPayResponse result) {
                        // A non-200 parameter reply is dropped without feedback.
                        if (result.getCode() == 200) {
                            // The fields go in as partnerId, prepayId, package, nonceStr,
                            // timeStamp, sign, the parameter order of WxPayHelper.pay().
                            WxPayHelper.with(builder.getActivity()).pay(result.getData().getPartnerid(), result.getData().getPrepayid(), result.getData().getPackageX(), result.getData().getNoncestr(), result.getData().getTimestamp(), result.getData().getSign(), new WxPayHelper.PayListener() {
                                @Override
                                public void onPayFailed() {
                                    // Shows the cancel text, then calls dismiss() on the builder
                                    // from the click. That runs its dismiss listener again if one
                                    // is set.
                                    ToastUtils.show(R.string.vip_dialog_cancel_pay);
                                    builder.dismiss();
                                }

                                @Override
                                public void onPaySuccess() {
                                    // A new Builder is needed because the first dialog was closed
                                    // on the buy click. getPackageName returns the name stored by
                                    // setFailPayInfo or setRenewInfo.
                                    new PayResultDialog.Builder(builder.getContext())
                                            .setCancelable(false)
                                            .setSuccessText(PayResultDialog.Builder.getPackageName(builder))
                                            .show();
                                    // 向CacheToolsUtil添加标识，用以在是否需要重新拉取用户信息
                                    CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                                }

                                @Override
                                public void onPayError(int errorCode, String msg) {
                                    // msg is appended straight after the retry text with no
                                    // separator.
                                    ToastUtils.show( builder.getString(R.string.please_try_again)+msg);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failure of the parameter request goes to HttpCallback and the
                        // context's listener.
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

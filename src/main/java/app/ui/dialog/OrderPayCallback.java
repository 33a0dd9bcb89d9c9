package app.ui.dialog;

import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.PayOrderResponse;
import app.data.bean.WechatPayResponse;
import app.net.request.PayParamRequest;
import d.p.d.l.a_2;
import d.p.d.l.c_2;
import d.p.g.m_2;
import d.r.b.b;

/**
 * This is the WeChat counterpart of ProductPayCallback. The order step is the same, but
 * PayParamRequest uses platform type 1 and the reply carries the signed fields that are passed on
 * below.
 */
public class OrderPayCallback extends a_2<PayOrderResponse> {
        public final PayResultDialog.Builder builder;

        public OrderPayCallback(PayResultDialog.Builder builder, c_2 callback) {
            super(callback);
            this.builder = builder;
        }

        @Override
        public void onSucceed(PayOrderResponse result) {
            if (result.getCode() == 200) {
                d.p.d.c_2.h((LifecycleOwner) builder.getContext()).a(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(1)).l(new a_2<WechatPayResponse>((c_2) builder.getContext()) {
                    @Override
                    public void onSucceed(WechatPayResponse result) {
                        if (result.getCode() == 200) {
                            // The six fields go in as appId, partnerId, prepayId, nonceStr,
                            // timeStamp, sign. This order must match the parameter order of c().
                            b.a(builder.getActivity()).c(result.getData().getAppId(), result.getData().getPartnerId(), result.getData().getPrepayId(), result.getData().getNonceStr(), result.getData().getTimeStamp(), result.getData().getSign(), new b.a_2() {
                                @Override
                                public void a() {
                                    // Shows the cancel text, then calls n() on the builder from
                                    // the click. That runs its dismiss listener again if one is
                                    // set.
                                    m_2.p(R.string.vip_dialog_cancel_pay);
                                    builder.n();
                                }

                                @Override
                                public void b() {
                                    // A new Builder is built, since the clicked one is already
                                    // closed. Only the product name is carried over.
                                    new PayResultDialog.Builder(builder.getContext())
                                            .C(false)
                                            .setSuccessText(PayResultDialog.Builder.getPackageName(builder))
                                            .e0();
                                    // 向CacheToolsUtil添加标识，用以在是否需要重新拉取用户信息
                                    CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                                }

                                @Override
                                public void c(int errorCode, String msg) {
                                    m_2.q( builder.getString(R.string.please_try_again)+msg);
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

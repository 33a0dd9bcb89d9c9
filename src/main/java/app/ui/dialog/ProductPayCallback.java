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

// 支付宝下单回调
public class ProductPayCallback extends a_2<PayOrderResponse> {
    public final PayResultDialog.Builder builder;

    public ProductPayCallback(PayResultDialog.Builder builder, c_2 callback) {
        super(callback);
        this.builder = builder;
    }

    @Override
    public void onSucceed(PayOrderResponse result) {
        // This is a two-step flow. The order reply gives a payTradeId, then PayParamRequest with
        // platform type 2 returns the order string for Alipay. Codes other than 200 end here
        // without a message.
        if (result.getCode() == 200) {
            d.p.d.c_2.h((LifecycleOwner) builder.getContext()).a(new PayParamRequest().setPayTradeId(result.getData().getPayTradeId()).setPayPlatformType(2)).l(new a_2<WechatPayResponse>((c_2) builder.getContext()) {
                @Override
                public void onSucceed(WechatPayResponse result) {
                    if (result.getCode() == 200) {
                        // Only getOrderInfo is read from the WechatPayResponse type. a() shows the
                        // cancel text and calls n() on the already closed builder. c() appends the
                        // returned message to the retry text.
                        d.r.a.c_2.a(builder.getActivity()).b(result.getData().getOrderInfo(), new d.r.a.c_2.a_2() {
                            @Override
                            public void a() {
                                m_2.p(R.string.vip_dialog_cancel_pay);
                                builder.n();
                            }

                            @Override
                            public void b() {
                                // A new dialog is built, since the original was closed when the
                                // buy button was pressed.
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

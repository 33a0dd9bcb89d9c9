package app.ui.dialog;

import android.os.Bundle;
import android.util.Log;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.SignedResponse;
import d.c.b.a.d_2;
import d.p.d.l.a_2;
import d.p.d.l.c_2;
import d.p.g.m_2;

import java.util.HashMap;

/**
 * Handles the reply to the auto-renew agreement request. Code 200 starts agreement signing with
 * the server's sign_params. Any code other than 200 or 500 shows the server message and logs it.
 */
public class DeductSignCallback extends a_2<SignedResponse> {
        public final PayResultDialog.Builder builder;

        public DeductSignCallback(PayResultDialog.Builder builder, c_2 callback) {
            super(callback);
            this.builder = builder;
        }

        @Override
        public void onSucceed(SignedResponse result) {
            if (result.getCode() == 500){// 已存在自动续费，不唤起支付宝
                m_2.q("已存在自动续费，请勿重复操作");
            } else if (result.getCode() == 200) {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("sign_params", result.getData().getSignParams());
                new d_2(builder.getActivity()).f("kidapplocker://vip", d_2.a_2.Deduct, dataMap, new d_2.b() {
                    @Override
                    public void a(int statusId, String resultStatus,Bundle result) {
                        // 结果码为 9000 且签约状态为 NORMAL 才算签约成功
                        String userAgreementPageSignResponse =  result.get("alipay_user_agreement_page_sign_response").toString();
                        // The bundle holds the sign response as a JSON string. Only its status
                        // field is read.
                        HashMap<String, String> map = c.c.n.s.O(userAgreementPageSignResponse, HashMap.class);
                        boolean isNormal =map.get("status")!=null&&map.get("status").equals("NORMAL");
                        if (statusId == 9000&&isNormal){
                            // A new Builder is needed because the one that sent the request was
                            // closed on click. Only the product name is taken from it.
                            new PayResultDialog.Builder( builder.getContext())
                                    .C(false)
                                    .setSuccessText(PayResultDialog.Builder.getPackageName(builder))
                                    .e0();
                            // 向CacheToolsUtil添加标识，用以在是否需要重新拉取用户信息
                            CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                        } else {
                            m_2.q( builder.getString(R.string.please_try_again));
                        }
                    }
                },true);
            }else {
                m_2.q("未知异常:"+result.getMsg());
                Log.i("onSucceed"," "+result.getMsg());
            }
        }

        @Override
        public void onFail(Exception e) {
            super.onFail(e);
        }
    }

/*
 * Handles the server reply to an automatic-renewal request through Alipay. A 200 reply passes the
 * returned sign parameters to Alipay's OpenAuthTask in deduct mode, and the auth result then
 * either opens a new success dialog or shows a retry toast. A 500 reply means a renewal agreement
 * already exists. Any other code shows the server message.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.util.Log;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.data.bean.SignedResponse;
import com.alipay.sdk.app.OpenAuthTask;
import com.google.gson.Gson;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;

public class DeductSignCallback extends HttpCallback<SignedResponse> {
        /**
         * Used only for its context, activity, strings and product name, because onClick dismisses
         * the dialog right after sending the request.
         */
        public final PayResultDialog.Builder builder;

        public DeductSignCallback(PayResultDialog.Builder builder, OnHttpListener callback) {
            super(callback);
            this.builder = builder;
        }

        @Override
        public void onSucceed(SignedResponse result) {
            if (result.getCode() == 500){// 已存在自动续费，不唤起支付宝
                ToastUtils.show("已存在自动续费，请勿重复操作");
            } else if (result.getCode() == 200) {
                HashMap<String, String> dataMap = new HashMap<>();
                // getData() is read without a null check, so a 200 reply must carry data. Its sign
                // parameter is passed on under the sign_params key.
                dataMap.put("sign_params", result.getData().getSignParam());
                // BizType.Deduct asks Alipay for a withholding agreement rather than a payment.
                // The URI is where Alipay returns the user.
                new OpenAuthTask(builder.getActivity()).execute("kidapplocker://vip", OpenAuthTask.BizType.Deduct, dataMap, new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int statusId, String resultStatus,Bundle result) {
                        // 结果码为 9000 且签约状态为 NORMAL 才算签约成功
                        Object userAgreementPageSignResponse = result == null ? null : result.get("alipay_user_agreement_page_sign_response");
                        // The reply is parsed into a raw HashMap. A missing bundle or key leaves
                        // map null, so isNormal is false.
                        HashMap<String, String> map = userAgreementPageSignResponse == null ? null : new Gson().fromJson(userAgreementPageSignResponse.toString(), HashMap.class);
                        boolean isNormal =map!=null&&map.get("status")!=null&&map.get("status").equals("NORMAL");
                        // Example: statusId 9000 with status "NORMAL" opens the success dialog.
                        // Status 9000 with any other or absent status, or any other statusId,
                        // shows the retry toast.
                        if (statusId == 9000&&isNormal){
                            new PayResultDialog.Builder( builder.getContext())
                                    .setCancelable(false)
                                    .setSuccessText(PayResultDialog.Builder.getPackageName(builder))
                                    .show();
                            // 向CacheToolsUtil添加标识，用以在是否需要重新拉取用户信息
                            CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                        } else {
                            ToastUtils.show( builder.getString(R.string.please_try_again));
                        }
                    }
                },true);
            }else {
                // Any code other than 200 and 500, such as 401, is shown with its msg and logged.
                ToastUtils.show("未知异常:"+result.getMsg());
                Log.i("onSucceed"," "+result.getMsg());
            }
        }

        @Override
        public void onFail(Exception e) {
            // Request failures are handled by HttpCallback with the listener given in the
            // constructor.
            super.onFail(e);
        }
    }

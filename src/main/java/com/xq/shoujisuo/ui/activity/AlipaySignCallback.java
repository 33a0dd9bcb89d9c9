/*
 * Turns the server's answer to an auto-renewal signing request for one VIP package into an Alipay
 * OpenAuthTask deduct-signing flow. The activity supplies only the Activity and Context that host
 * the auth task and the result dialogs. The package supplies the name, first price and id shown in
 * those dialogs. A confirmed signing shows a non-cancelable success dialog and sets the cached
 * needReacquireUserInfo flag. Any other auth outcome shows the renewal dialog again, so the user
 * can retry.
 */
package com.xq.shoujisuo.ui.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.alipay.sdk.app.OpenAuthTask;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import app.data.bean.SignedResponse;
import app.ui.dialog.PayResultDialog;
import app.bean.PackageProductBean;

import java.util.HashMap;
import java.util.Map;

public class AlipaySignCallback extends HttpCallback<SignedResponse> {
    public final OpenVipActivity activity;
    public final PackageProductBean vipPackage;

    public AlipaySignCallback(OpenVipActivity activity, OnHttpListener listener, PackageProductBean vipPackage) {
        super(listener);
        this.activity = activity;
        this.vipPackage = vipPackage;
    }

    @Override
    public void onSucceed(SignedResponse result) {
        // The server code picks the branch: 500 means a renewal agreement already exists, 200
        // carries the sign parameter, and any other code shows the server message as an unknown
        // error.
        if (result.getCode() == 500) { //已有自动续订
            ToastUtils.show("已存在自动续费，请勿重复操作");
        } else if (result.getCode() == 200) {    //获取签约参数
            Map<String, String> signParams = new HashMap<>();
            signParams.put("sign_params", result.getData().getSignParam());
            // The deduct auth runs with the scheme string and the single sign_params entry, and
            // its callback runs once with the auth result.
            new OpenAuthTask(activity.getActivity())
                    .execute("kidapplocker://open", OpenAuthTask.BizType.Deduct,
                            signParams, (code, msg, data) -> {
                                System.out.println(data);
                                Object signResponse = data == null ? null : data.get("alipay_user_agreement_page_sign_response");
                                HashMap myMap = signResponse == null ? null : new Gson().fromJson(signResponse.toString(), HashMap.class); //转化为单层map结构
                                // Signing counts as done only when the agreement page response
                                // parses into a map whose status is exactly "NORMAL". A null data
                                // map, a missing response key or a missing status all leave
                                // isSigned false.
                                boolean isSigned = myMap != null && myMap.get("status") != null && myMap.get("status").equals("NORMAL");
                                // Both the 9000 code and a NORMAL status are required; either one
                                // alone falls through to the renewal dialog.
                                if (code == 9000 && isSigned) {
                                    new PayResultDialog.Builder(activity.getActivity())
                                            .setCancelable(false)
                                            .setSuccessText(vipPackage.getPackageName()).show();
                                    CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo", true);
                                } else {
                                    new PayResultDialog.Builder(activity.getContext())
                                            .setRenewInfo(vipPackage.getFirstPrice(), vipPackage.getPackageName() + "仅需", 0, vipPackage.getPackageId(), true)
                                            .show();
                                }
                            }, true);
        } else {
            ToastUtils.show("未知异常:" + result.getMsg());
            Log.i("onSucceed", " " + result.getMsg());
        }

    }

    @Override
    public void onFail(Exception e) {
        super.onFail(e);
    }
}

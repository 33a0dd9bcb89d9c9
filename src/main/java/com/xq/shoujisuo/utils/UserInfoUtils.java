/*
 * Refreshes the signed-in user's state with two requests in a chain: VIP status first and, only if
 * that reply has code 200, the user profile, with both results copied into UserSession. checkToken
 * only updates the session, while getUserAllInfo also opens the next screen once the profile
 * arrives. The context must be both a LifecycleOwner and an OnHttpListener, because it is cast to
 * each for EasyHttp; any other context throws ClassCastException.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import app.data.bean.UserInfoResponse;
import app.data.bean.UserSession;
import app.data.bean.VipInfoResponse;
import app.net.request.UserInfoRequest;
import app.net.request.VipInfoRequest;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.HttpRequest;

import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;

public class UserInfoUtils {
    /**
     * Returns true at once, before either request finishes, so the result says nothing about
     * whether the token is valid. The effects show up only in UserSession: a VIP reply with a code
     * other than 200 clears the user info, while a failed request leaves the session unchanged.
     */
    public static boolean checkToken(Context context) {
        ((HttpRequest) EasyHttp.get((LifecycleOwner) context).api(new VipInfoRequest())).request(new HttpCallback<VipInfoResponse>((OnHttpListener) context) {
            @Override
            public void onSucceed(VipInfoResponse vipInfoBean) {
                if (vipInfoBean.getCode() == 200) {
                    VipInfoResponse.VipInfo vipData = vipInfoBean.getData();
                    UserSession.getInstance().setIsVip(vipData.getIsVip());
                    UserSession.getInstance().setIsPermanent(vipData.getIsPermanent());
                    UserSession.getInstance().setVipType(vipData.getVipType());
                    UserSession.getInstance().setStartTime(vipData.getStartTime());
                    UserSession.getInstance().setNextTime(vipData.getNextTime());
                    UserSession.getInstance().setEndTime(vipData.getEndTime());
                    ((HttpRequest) EasyHttp.get((LifecycleOwner) context).api(new UserInfoRequest())).request((new HttpCallback<UserInfoResponse>(this) {
                        // Reached only after the VIP request returned code 200, because this
                        // profile request is sent from inside that branch. The outer callback is
                        // passed in as this request's listener.
                        @Override
                        public void onSucceed(UserInfoResponse dataBean) {
                            // A profile code other than 200 leaves the session as it is; unlike a
                            // bad VIP reply, it clears nothing.
                            if (dataBean.getCode() == 200) {
                                UserInfoResponse.UserProfile data = dataBean.getData();
                                UserSession.getInstance().setAppUserId(data.getAppUserId());
                                UserSession.getInstance().setUserName(data.getUserName());
                                UserSession.getInstance().setNickName(data.getNickName());
                                UserSession.getInstance().setAvatar(data.getAvatar());
                                UserSession.getInstance().setSex(data.getSex());
                                UserSession.getInstance().setUserInfoCache();
                            }

                        }

                    }));
                } else {
                    // Any VIP reply code other than 200 clears the stored user info.
                    UserSession.getInstance().clearUserInfo();
                }

            }

        });
        return true;
    }

    /**
     * Same as passing isJump true, which leads to HomeActivity.
     */
    public static void getUserAllInfo(Context context) {
        getUserAllInfo(context, true);
    }

    /**
     * Uses the same VIP-then-profile chain as checkToken, but a VIP code other than 200 neither
     * clears the session nor opens a screen; in that case nothing happens.
     */
    public static void getUserAllInfo(Context context, boolean isJump) {
        ((HttpRequest) EasyHttp.get((LifecycleOwner) context).api(new VipInfoRequest())).request(new HttpCallback<VipInfoResponse>((OnHttpListener) context) {
            @Override
            public void onSucceed(VipInfoResponse vipInfoBean) {
                if (vipInfoBean.getCode() == 200) {
                    VipInfoResponse.VipInfo vipData = vipInfoBean.getData();
                    UserSession.getInstance().setIsVip(vipData.getIsVip());
                    UserSession.getInstance().setIsPermanent(vipData.getIsPermanent());
                    UserSession.getInstance().setVipType(vipData.getVipType());
                    UserSession.getInstance().setStartTime(vipData.getStartTime());
                    UserSession.getInstance().setNextTime(vipData.getNextTime());
                    UserSession.getInstance().setEndTime(vipData.getEndTime());
                    ((HttpRequest) EasyHttp.get((LifecycleOwner) context).api(new UserInfoRequest())).request((new HttpCallback<UserInfoResponse>(this) {

                        /**
                         * @param e 请求失败时的回调
                         *
                         */
                        @Override
                        public void onFail(Exception e) {
                            // Logs the failure, then hands it to the base class so its usual
                            // failure handling still runs.
                            Log.i("onFail", "= " + e);
                            super.onFail(e);
                        }

                        /**
                         * @param dataBean 请求成功的回调
                         */
                        @Override
                        public void onSucceed(UserInfoResponse dataBean) {
                            Log.i("dataBean", "= " + dataBean.getCode());
                            Log.i("dataBean", "= " + dataBean.getData());
                            Log.i("dataBean", "= " + dataBean.getMsg());
                            if (dataBean.getCode() == 200) {
                                UserInfoResponse.UserProfile data = dataBean.getData();
                                UserSession.getInstance().setAppUserId(data.getAppUserId());
                                UserSession.getInstance().setUserName(data.getUserName());
                                UserSession.getInstance().setNickName(data.getNickName());
                                UserSession.getInstance().setAvatar(data.getAvatar());
                                UserSession.getInstance().setSex(data.getSex());
                                UserSession.getInstance().setUserInfoCache();
                                // isJump true opens HomeActivity; false opens VipCenterActivity
                                // with the extra "vip2Home" set to 1.
                                Intent intent = new Intent(context, HomeActivity.class);
                                if (!isJump) {
                                    intent = new Intent(context, VipCenterActivity.class);
                                    intent.putExtra("vip2Home", 1);
                                }
                                // When the cached "enableAdvancedMode" flag is on, the opened
                                // screen is kept out of the recent apps list.
                                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                }
                                context.startActivity(intent);
                            }
                        }
                    }));
                }

            }

        });
    }
}

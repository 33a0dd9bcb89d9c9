package com.xq.shoujisuo.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import lib.app.core.net.api.UserInfoApi;
import lib.app.core.net.api.VipInfoApi;
import lib.app.core.net.bean.LockTimeConfig;
import lib.app.core.net.bean.UserInfoBean;
import lib.app.core.net.bean.VipInfoBean;
import lib.toolkit.http.HttpClient;
import lib.toolkit.http.listener.HttpCallback;
import lib.toolkit.http.listener.OnHttpListener;
import lib.toolkit.http.request.HttpRequest;

import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;

public class UserInfoUtils {
    /**
     * Fires the requests and returns true at once, so the result says nothing about the token. The
     * context must be both a LifecycleOwner and an OnHttpListener, or the casts throw.
     */
    public static boolean checkToken(Context context) {
        ((HttpRequest) HttpClient.with((LifecycleOwner) context).api(new VipInfoApi())).request(new HttpCallback<VipInfoBean>((OnHttpListener) context) {
            @Override
            public void onSucceed(VipInfoBean vipInfoBean) {
                // Only a response with a code other than 200 clears the stored user info.
                if (vipInfoBean.getCode() == 200) {
                    VipInfoBean.Data vipData = vipInfoBean.getData();
                    LockTimeConfig.getInstance().setIsVip(vipData.getIsVip());
                    LockTimeConfig.getInstance().setIsPermanent(vipData.getIsPermanent());
                    LockTimeConfig.getInstance().setVipType(vipData.getVipType());
                    LockTimeConfig.getInstance().setStartTime(vipData.getStartTime());
                    LockTimeConfig.getInstance().setNextTime(vipData.getNextTime());
                    LockTimeConfig.getInstance().setEndTime(vipData.getEndTime());
                    ((HttpRequest) HttpClient.with((LifecycleOwner) context).api(new UserInfoApi())).request((new HttpCallback<UserInfoBean>(this) {
                        @Override
                        public void onSucceed(UserInfoBean dataBean) {
                            if (dataBean.getCode() == 200) {
                                UserInfoBean.Data data = dataBean.getData();
                                LockTimeConfig.getInstance().setAppUserId(data.getAppUserId());
                                LockTimeConfig.getInstance().setUserName(data.getUserName());
                                LockTimeConfig.getInstance().setNickName(data.getNickName());
                                LockTimeConfig.getInstance().setAvatar(data.getAvatar());
                                LockTimeConfig.getInstance().setSex(data.getSex());
                                // Called after every user field is set.
                                LockTimeConfig.getInstance().setUserInfoCache();
                            }

                        }

                    }));
                } else {
                    LockTimeConfig.getInstance().clearUserInfo();
                }

            }

        });
        return true;
    }

    public static void getUserAllInfo(Context context) {
        getUserAllInfo(context, true);
    }

    /**
     * Same chain as checkToken, but a non-200 VIP response leaves stored info as is. When both
     * requests succeed, a screen is opened.
     */
    public static void getUserAllInfo(Context context, boolean isJump) {
        ((HttpRequest) HttpClient.with((LifecycleOwner) context).api(new VipInfoApi())).request(new HttpCallback<VipInfoBean>((OnHttpListener) context) {
            @Override
            public void onSucceed(VipInfoBean vipInfoBean) {
                if (vipInfoBean.getCode() == 200) {
                    VipInfoBean.Data vipData = vipInfoBean.getData();
                    LockTimeConfig.getInstance().setIsVip(vipData.getIsVip());
                    LockTimeConfig.getInstance().setIsPermanent(vipData.getIsPermanent());
                    LockTimeConfig.getInstance().setVipType(vipData.getVipType());
                    LockTimeConfig.getInstance().setStartTime(vipData.getStartTime());
                    LockTimeConfig.getInstance().setNextTime(vipData.getNextTime());
                    LockTimeConfig.getInstance().setEndTime(vipData.getEndTime());
                    ((HttpRequest) HttpClient.with((LifecycleOwner) context).api(new UserInfoApi())).request((new HttpCallback<UserInfoBean>(this) {

                        /**
                         * @param e 请求失败时的回调
                         *
                         */
                        @Override
                        public void onFail(Exception e) {
                            Log.i("onFail", "= " + e);
                        }

                        /**
                         * @param dataBean 请求成功的回调
                         */
                        @Override
                        public void onSucceed(UserInfoBean dataBean) {
                            Log.i("dataBean", "= " + dataBean.getCode());
                            Log.i("dataBean", "= " + dataBean.getData());
                            Log.i("dataBean", "= " + dataBean.getMsg());
                            if (dataBean.getCode() == 200) {
                                UserInfoBean.Data data = dataBean.getData();
                                LockTimeConfig.getInstance().setAppUserId(data.getAppUserId());
                                LockTimeConfig.getInstance().setUserName(data.getUserName());
                                LockTimeConfig.getInstance().setNickName(data.getNickName());
                                LockTimeConfig.getInstance().setAvatar(data.getAvatar());
                                LockTimeConfig.getInstance().setSex(data.getSex());
                                LockTimeConfig.getInstance().setUserInfoCache();
                                // isJump true opens HomeActivity. False opens VipCenterActivity
                                // with vip2Home=1 instead.
                                Intent intent = new Intent(context, HomeActivity.class);
                                if (!isJump) {
                                    intent = new Intent(context, VipCenterActivity.class);
                                    intent.putExtra("vip2Home", 1);
                                }
                                // In advanced mode the opened screen is kept out of recents.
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

/*
 * Shows the user's avatar and name, and lists their auto-renewal plans from the server, each with
 * a cancel action. initData fills the user header from UserSession, builds the adapter and
 * requests the list. The list callback replaces the adapter's rows, or shows an empty tip. Tapping
 * cancel opens a confirmation dialog. On confirm, a cancel request is posted with that row's
 * renewal id. On success a notice is shown, the list is reloaded, and a cache flag is set when at
 * most one row was shown.
 */
package com.xq.shoujisuo.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.data.image.ImageLoader;
import app.net.request.AutoRenewalCancelRequest;
import app.net.request.AutoRenewalListRequest;
import app.net.response.ApiResult;
import app.data.bean.UserSession;
import app.data.bean.RenewalListResponse;
import app.bean.RenewalBean;
import app.lock.core.ui.dialog.CancelRenewDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.RenewInfoAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import java.util.ArrayList;

/**
 *  当前Activity时用于续费管理的
 */
public class RenewalManagementActivity extends AppActivity implements View.OnClickListener,
        BaseAdapter.OnChildClickListener{

    /**
     * The view fields are bound in initView. initData then relies on them, and on renewAdapter
     * once initRenewAdapter has run.
     */
    private AppCompatImageView avatarView;
    private AppCompatTextView nicknameText, tipsText;
    private RecyclerView renewListView;
    private RenewInfoAdapter renewAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_renewal_management;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.iv_renew_user_avatar);
        nicknameText = findViewById(R.id.tv_renew_user_name);
        tipsText = findViewById(R.id.tv_renew_tips);
        renewListView = findViewById(R.id.rv_renew_info);
    }

    @Override
    public void initData() {
        loadUserInfo();
        initRenewAdapter();
    }

    private void loadUserInfo(){
        String avatar = UserSession.getInstance().getAvatar();
        // The same logo image stands in while loading and when loading fails. The avatar is
        // cropped to a circle.
        ImageLoader.with(getActivity()).load(avatar)
                .placeholder(R.mipmap.logo_img_my)
                .error(R.mipmap.logo_img_my)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);
        // The name falls back in order: nickname, then phone number, then the app name. A value
        // counts as missing when it is null or empty.
        if (!TextUtils.isEmpty(UserSession.getInstance().getNickName())){
            nicknameText.setText(UserSession.getInstance().getNickName());
        }else if (!TextUtils.isEmpty(UserSession.getInstance().getPhoneNum())){
            nicknameText.setText(UserSession.getInstance().getPhoneNum());
        }else {
            nicknameText.setText(R.string.app_name);
        }
    }

    private void loadRenewList(){
        EasyHttp.get(this)
                .api(new AutoRenewalListRequest())
                .request(new HttpCallback<RenewalListResponse>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(RenewalListResponse result) {
                        super.onSucceed(result);
                        // Only a code of 200 changes the view. Any other code leaves the list and
                        // tip as they were.
                        if (result.getCode() == 200) { // 服务正常
                            // An empty result shows the empty tip and clears the rows left from
                            // the last load.
                            if (result.getData().size() == 0){
                                tipsText.setText(R.string.vip_center_renew_text_null);
                                renewAdapter.clearData();
                            }else{
                                // The existing rows are dropped from the adapter's list directly
                                // before the fresh items are appended, so a reload does not stack
                                // duplicates.
                                renewAdapter.getData().clear();
                                tipsText.setText(R.string.vip_center_renew_text);
                                for (RenewalListResponse.RenewalItem item : result.getData()){
                                    // Each row takes the price as text. The platform is shown as
                                    // "支付宝" when its type is 2 and "微信" for any other value. The
                                    // renewal id is kept so the cancel request can name the plan.
                                    renewAdapter.addItem(new RenewalBean(
                                            item.getTitle(),
                                            item.getPrice() + "",
                                            item.getNextRenewalTime(),
                                            item.getPayPlatformTyped() == 2?"支付宝":"微信",
                                            item.getResAutomaticRenewalId()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed request is only logged, so the list keeps its previous rows.
                        super.onFail(e);
                        Log.i("onFail", " " + e.getMessage());
                    }
                });
    }

    /**
     * The adapter is created before the request is sent, because the success callback writes into
     * renewAdapter.
     */
    private void initRenewAdapter(){
        renewAdapter = new RenewInfoAdapter(getContext());
        ArrayList<RenewalBean> renewals = new ArrayList<>();
        // The request is sent before setData. Its callback then changes whatever list the adapter
        // holds at that time, here the empty renewals list.
        loadRenewList();
        renewAdapter.setData(renewals);
        // Only taps on a row's cancel view reach onChildClick.
        renewAdapter.setOnChildClickListener(R.id.tv_renew_cancel, this);
        renewListView.setAdapter(renewAdapter);
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        // position is captured by the callbacks below, so the cancel request and the notice both
        // read the row at that index when they run.
        if (childView.getId() == R.id.tv_renew_cancel){
            // The confirmation dialog is titled with the plan name of the tapped row.
            new CancelRenewDialog.Builder(getContext(), renewAdapter.getData().get(position).getName())
                    .setListener(new CancelRenewDialog.Listener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // getContext() is this activity, so it serves as both the lifecycle
                            // owner for the request and the HTTP listener.
                            EasyHttp.post(((LifecycleOwner) getContext()))
                                    .api(new AutoRenewalCancelRequest().setResAutomaticRenewalId(
                                            renewAdapter.getData().get(position).getAutoRenewId()))
                                    .request(new HttpCallback<ApiResult>((OnHttpListener) getContext()){
                                        @Override
                                        public void onSucceed(ApiResult result) {
                                            super.onSucceed(result);
                                            // On success, the same dialog type is reused with a
                                            // single button as a notice before the list is
                                            // reloaded.
                                            if (result.getCode() == 200) {
                                                new CancelRenewDialog.Builder(getContext(),
                                                        renewAdapter.getItem(position).getName())
                                                        .setSingleButton()
                                                        .show();
                                                loadRenewList();
                                                // The reload is still running, so the cancelled row is counted.
                                                if (renewAdapter.getData().size() <= 1){
                                                    CacheToolsUtil.getInstance().putBoolean(
                                                            "getRenewListFlag", true);
                                                }
                                                Log.i("RestartActivity", "当前续费套餐列表数量 " + renewAdapter.getData().size());
                                            }else{
                                                // A server-side refusal shows the server's message
                                                // and does not reload the list.
                                                showToast(result.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onFail(Exception e) {
                                            super.onFail(e);
                                            Log.i("onFail", " " + e.getMessage());
                                        }
                                    });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        }
    }

    /**
     * These static accessors expose the tip view, the adapter and the reload to other code that
     * holds an instance of this activity.
     */
    public static AppCompatTextView getTipsText(RenewalManagementActivity activity){
        return activity.tipsText;
    }

    public static RenewInfoAdapter getRenewAdapter(RenewalManagementActivity activity){
        return activity.renewAdapter;
    }

    /**
     * Runs the same request and rebuild as initData, so the list is refreshed from the server.
     */
    public static void reloadRenewList(RenewalManagementActivity activity){
        activity.loadRenewList();
    }
}

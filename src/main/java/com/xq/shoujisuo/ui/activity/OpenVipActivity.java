/*
 * VIP purchase screen: loads the package list from the server, lets the user pick a package and a
 * pay channel, then starts one of three request chains on pay-now. payType (0 Alipay, 1 WeChat)
 * and selectedIndex are the shared state, and the pay callback classes read them back through the
 * package-private getters, together with the adapter, to build their result dialogs. The
 * auto-renewal agreement row is shown or hidden for the chosen package, and its link span is
 * reapplied after every text change. The views bound in initView are used by initData and by the
 * list callback, so they must be bound first.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.OpenVipListAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.xq.shoujisuo.aop.SingleClick;
import app.net.request.VipAgreementSignRequest;
import app.net.request.VipPackageListRequest;
import app.net.request.VipPrepaidPayRequest;
import app.data.bean.VipPackageListResponse;
import app.bean.PackageProductBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通VIP页面
 */
public final class OpenVipActivity extends AppActivity implements BaseAdapter.OnItemClickListener {
    /**
     * The pay callbacks read this through getPayType for the failure dialog, and picking an
     * auto-renewing package sets it back to 0.
     */
    private int payType = 0;   //0-支付宝，1-微信
    /**
     * onItemClick sets this together with the adapter's selected position, and the prepaid pay
     * requests and result dialogs use it to find the package.
     */
    private int selectedIndex = 0; //VIP列表当前选中的索引

    private AppCompatImageView alipayButton;
    private AppCompatImageView wechatButton;
    private RecyclerView vipListView;
    private AppCompatCheckBox agreeCheckBox;
    private LinearLayout agreementLayout;
    private AppCompatTextView agreementText;
    private AppCompatImageView payNowButton;

    private OpenVipListAdapter vipListAdapter;


    /**
     * These package-private getters let the callback classes in this package rebuild dialogs from
     * the current list and selection once a pay result arrives.
     */
    OpenVipListAdapter getVipListAdapter() {
        return vipListAdapter;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    int getPayType() {
        return payType;
    }

    /**
     * Only a 200 response with non-null data is handled; any other response leaves the adapter
     * with the empty list set in initData.
     */
    private void loadVipList() {
        EasyHttp.get(this)
                .api(new VipPackageListRequest())
                .request(new HttpCallback<VipPackageListResponse>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(VipPackageListResponse result) {
                        super.onSucceed(result);
                        if (result.getCode() == 200) {
                            List<VipPackageListResponse.VipPackage> data = result.getData();
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    // Each numeric price is joined to an empty string so the bean
                                    // gets text; for example, a price of 9.9 is stored as "9.9".
                                    // The content is stored through toString.
                                    vipListAdapter.addItem(new PackageProductBean(data.get(i).getTag(), data.get(i).getTitle(), "" + data.get(i).getPrice(), "" + data.get(i).getMarketPrice(),
                                            "" + data.get(i).getFirstPrice(), data.get(i).getResVipPackageId(), data.get(i).getIsAutomaticRenewal(), data.get(i).getContent().toString(), data.get(i).getPayPlatformList()));
                                }
                                // The first package sets the initial agreement row because the
                                // selection starts at 0. The price text uses selectedIndex, which
                                // is still 0 on first load.
                                if (vipListAdapter.getData().get(0).getAutomaticRenewal() == 1) {   //第一项是否要自动续费
                                    agreementLayout.setVisibility(View.VISIBLE);
                                    agreementText.setText("同意《自动续费协议》到期前自动续费" + vipListAdapter.getData().get(selectedIndex).getNewPrice() + "元，可随时取消");
                                    applyAgreementLink();
                                } else {
                                    agreementLayout.setVisibility(View.GONE);
                                }
                                // The WeChat button is hidden when the first package's platform
                                // list lacks "1". This method never shows it again; only
                                // onItemClick can show it.
                                if (!vipListAdapter.getData().get(0).getPayPlatformList().contains("1")) { //1-代表微信支付
                                    wechatButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        Log.i(getContext() + ": error", " " + e);
                    }
                });

    }

    @Override
    public void initData() {
        // The adapter starts with an empty list that loadVipList's callback appends into, and the
        // layout manager caps the list height at four rows.
        vipListAdapter = new OpenVipListAdapter(getContext());
        vipListAdapter.setOnItemClickListener(this);
        
        List<PackageProductBean> orderList = new ArrayList<>();
        vipListAdapter.setData(orderList);

        MaxCountLayoutManager manager = new MaxCountLayoutManager(getContext());
        manager.setMaxCount(4);
        vipListView.setLayoutManager(manager);

        // The request is asynchronous, so the adapter attached next still starts empty and fills
        // as the callback adds items.
        loadVipList();
        vipListView.setAdapter(vipListAdapter);
    }

    @Override
    public void initView() {
        alipayButton = findViewById(R.id.iv_zfb);
        wechatButton = findViewById(R.id.iv_wx);
        vipListView = findViewById(R.id.rv_oen_vip_list);
        agreeCheckBox = findViewById(R.id.cb_agree_policy);
        agreementLayout = findViewById(R.id.ll_agreement);
        agreementText = findViewById(R.id.tv_agree_protocol);
        payNowButton = findViewById(R.id.iv_open_vip_pay_now);

        setOnClickListener(alipayButton, wechatButton, payNowButton);
    }

    @Override
    public int getLayoutId() {
        return R.layout.open_vip_activity;
    }

    /**
     * Tapping the channel that is already selected changes nothing, because each branch checks the
     * current payType first.
     */
    @Override
    @SingleClick
    public void onClick(View view) {
        if (view == alipayButton) {   //切换到支付宝支付
            if (payType == 1) {
                payType = 0;
                alipayButton.setImageResource(R.mipmap.zfb_btn_guide_sel);
                wechatButton.setImageResource(R.mipmap.wx_btn_guide);
                vipListAdapter.setPayType(0);
                // The isEmpty check guards against a tap before the list has loaded. The agreement
                // row returns only when the selected package auto-renews.
                if (!vipListAdapter.getData().isEmpty() && vipListAdapter.getData().get(selectedIndex).getAutomaticRenewal() == 1) {      //是否需要展示自动续订
                    agreementLayout.setVisibility(View.VISIBLE);
                    agreementText.setText("同意《自动续费协议》到期前自动续费" + vipListAdapter.getData().get(selectedIndex).getNewPrice() + "元，可随时取消。");
                    applyAgreementLink();
                } else {
                    agreementLayout.setVisibility(View.GONE);
                }
            }
        } else if (view == wechatButton) {
            if (payType == 0) {
                payType = 1;
                alipayButton.setImageResource(R.mipmap.zfb_btn_guide);
                wechatButton.setImageResource(R.mipmap.wx_btn_guide_sel);
                vipListAdapter.setPayType(1);   //0-支付宝，1-微信
                // WeChat always hides the agreement row. For an auto-renewing package, the
                // adapter's selection moves to position 0, while selectedIndex is left as it was.
                agreementLayout.setVisibility(View.GONE);
                if (!vipListAdapter.getData().isEmpty() && vipListAdapter.getData().get(selectedIndex).getAutomaticRenewal() == 1) {
                    vipListAdapter.setSelectedPosition(0);
                }
            }
        } else if (view == payNowButton && !vipListAdapter.getData().isEmpty()) {   //立即支付
            if (payType == 0) {   //支付宝
                // Alipay with auto-renewal needs the checkbox ticked and sends a signing request
                // with platform type 2 to AlipaySignCallback. Alipay without renewal creates a
                // prepaid order for SignPayCallback. WeChat always creates a prepaid order for
                // WxPayCallback, whatever the package's renewal flag.
                if (vipListAdapter.getData().get(selectedIndex).getAutomaticRenewal() == 1) {   //开启了服务包自动续订，需要同意诸多条款
                    if (agreeCheckBox.isChecked()) {
                        // The signing path takes the package from the adapter's selected position,
                        // while the prepaid paths below use selectedIndex.
                        PackageProductBean vipPackage = vipListAdapter.getData().get(vipListAdapter.getSelectedPosition());
                        EasyHttp.post((LifecycleOwner) getContext())
                                .api(new VipAgreementSignRequest().setResVipPackageId(vipPackage.getPackageId()).setPayPlatformType(2))
                                .request(new AlipaySignCallback(OpenVipActivity.this, (OnHttpListener) getContext(), vipPackage));
                    } else {
                        showToastResource(R.string.vip_not_open_not_check);
                    }
                } else {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new VipPrepaidPayRequest().setResVipPackageId(vipListAdapter.getData().get(selectedIndex).getPackageId()))
                            .request(new SignPayCallback(OpenVipActivity.this, (OnHttpListener) getContext()));
                }
            } else {  //微信
                EasyHttp.post((LifecycleOwner) getContext())
                        .api(new VipPrepaidPayRequest().setResVipPackageId(vipListAdapter.getData().get(selectedIndex).getPackageId()))
                        .request(new WxPayCallback(this, (OnHttpListener) getContext()));
            }
        }
    }

    @Override
    @SingleClick
    public void onLeftClick(View view) {
        finish();
    }

    @Override
    @SingleClick
    public void onRightClick(View view) {
        // Opens the VIP center and closes this screen. When the cached enableAdvancedMode flag is
        // true, the new screen is kept out of the recents list.
        Intent intent = new Intent(getActivity(), VipCenterActivity.class);
        if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode", false)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Caps the measured list height at maxCount rows. The rest of the rows are reached by
     * scrolling.
     */
    public static class MaxCountLayoutManager extends LinearLayoutManager {  //限制VIP列表显示数量
        /**
         * 最大条目数量
         */
        private int maxCount = -1;

        public MaxCountLayoutManager(Context context) {
            super(context);
        }

        public MaxCountLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public MaxCountLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * The cap is the first child's height plus its top and bottom margins, times maxCount,
         * plus vertical padding. For example, a 120px row with 8px margins, maxCount 4 and 10px
         * padding gives 136*4+20 = 564. Every row is assumed to be as tall as the first. The
         * method returns 0, meaning no cap, when nothing is laid out yet or maxCount is not
         * positive; the default of -1 counts as not positive.
         */
        private int computeMaxHeight() {
            int childCount = getChildCount();
            if (childCount == 0 || maxCount <= 0) {
                return 0;
            }
            // 计算一项的高度
            View childView = getChildAt(0);
            int childHeight = childView.getHeight();

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();
            childHeight += lp.topMargin + lp.bottomMargin;

            return childHeight * maxCount + getPaddingBottom() + getPaddingTop();
        }

        /**
         * 设置最大条目数量
         */
        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        @Override
        public void setMeasuredDimension(int widthSize, int heightSize) {
            int maxHeight = computeMaxHeight();
            // The cap applies only when it is smaller than the requested height. For example,
            // three rows asking for 408px keep 408 even under a 564 cap.
            if (maxHeight > 0 && maxHeight < heightSize) {
                super.setMeasuredDimension(widthSize, maxHeight);
            } else {
                super.setMeasuredDimension(widthSize, heightSize);
            }
        }
    }


    /**
     * Puts a clickable span over the given range that calls GDTUtils.openVIPContinueURL with this
     * activity. The span draws the text in #0575E5 with no underline. SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text inserted at either edge out of the link.
     */
    private SpannableStringBuilder createAgreementSpan(SpannableStringBuilder style, int startPrivacyPolicy, int endPrivacyPolicy) {
        // 设置超链接
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openVIPContinueURL(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置链接颜色并去掉下划线
                ds.setColor(Color.parseColor("#0575E5"));
                ds.setUnderlineText(false);
            }

        }, startPrivacyPolicy, endPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * This must run after every setText on agreementText, because setText with a plain String
     * drops earlier spans. The current text must contain the bracketed title, since indexOf
     * returns -1 otherwise and setSpan rejects a negative start.
     */
    private void applyAgreementLink() {
        String s = agreementText.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(s);
        String protocal = "《自动续费协议》";
        int startProtocal = s.indexOf(protocal);
        int endProtocal = startProtocal + protocal.length();
        style = createAgreementSpan(style, startProtocal, endProtocal);
        // LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight
        // hides the pressed-state color.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(style);
        agreementText.setHighlightColor(Color.TRANSPARENT);
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Selection updates both the adapter and selectedIndex. An auto-renewing package also
        // unchecks the consent box, so consent must be given again for each newly picked package,
        // and sets payType back to Alipay.
        if (recyclerView == vipListView) {
            vipListAdapter.setSelectedPosition(position);
            selectedIndex = position;
            if (vipListAdapter.getData().get(position).getAutomaticRenewal() == 1) {
                agreementLayout.setVisibility(View.VISIBLE);
                agreementText.setText("阅读《自动续费协议》到期前自动续费" + vipListAdapter.getData().get(position).getNewPrice() + "元，可随时取消");
                applyAgreementLink();
                agreeCheckBox.setChecked(false);
                payType = 0;
            } else {
                agreementLayout.setVisibility(View.GONE);
            }
            // Unlike loadVipList, this makes the WeChat button visible again when the picked
            // package lists "1".
            if (!vipListAdapter.getData().get(position).getPayPlatformList().contains("1")) { //1-代表微信支付
                wechatButton.setVisibility(View.GONE);
            } else {
                wechatButton.setVisibility(View.VISIBLE);
            }
        }
    }

}

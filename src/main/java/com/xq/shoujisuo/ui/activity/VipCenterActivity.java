/*
 * Runs a membership purchase screen. It shows whether the session user is a member, and which tier
 * the length of their membership implies. It loads the purchasable packages and the auto-renewal
 * list from the server, then lets the user pick a package and a payment channel. The chosen
 * package index and the payment type live in selectedPosition and payType: the package loader,
 * onItemClick and the payment-row clicks write them, and onClick, startPay and the result dialogs
 * read them. Paying chains two POST requests, one creating an order for the package and one
 * fetching channel parameters for that order, before handing off to the Alipay or WeChat helper.
 */
package com.xq.shoujisuo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.qq.e.adsa.GDTUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.ui.adapter.VipPackageAdapter;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.UserInfoUtils;

import com.xq.shoujisuo.aop.SingleClick;
import app.data.bean.PayOrderResponse;
import app.data.bean.RenewalListResponse;
import app.data.bean.UserSession;
import app.data.bean.VipPackageListResponse;
import app.data.bean.WechatPayResponse;
import app.net.request.AutoRenewalListRequest;
import app.net.request.PayParamRequest;
import app.net.request.VipPackageListRequest;
import app.net.request.VipPrepaidPayRequest;
import app.countdown.AppExitManager;
import app.bean.PackageProductBean;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.PayResultDialog;

import com.gyf.immersionbar.ImmersionBar;
import d.pay.alipay.AliPayHelper;
import d.pay.wechat.WxPayHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心Activity
 */
public class VipCenterActivity extends AppActivity implements BaseAdapter.OnItemClickListener {
    
    /** VIP状态布局 */
    private LinearLayout vipStatusLayout;
    /** 普通用户展示布局 */
    private LinearLayout normalUserLayout;
    /** VIP用户展示布局 */
    private RelativeLayout vipUserLayout;
    /** VIP标题文本 */
    private AppCompatTextView vipTitleText;
    /** VIP有效期文本 */
    private AppCompatTextView vipEffectiveText;
    /** 续费管理文本 */
    private AppCompatTextView renewalManageText;
    /** 套餐RecyclerView */
    private RecyclerView packageRecyclerView;
    /** 问号图标 */
    private AppCompatImageView questionImage;
    /** 支付宝布局 */
    private LinearLayout aliPayLayout;
    /** 支付宝复选框 */
    private AppCompatCheckBox aliPayCheckBox;
    /** 微信布局 */
    private LinearLayout wxPayLayout;
    /** 微信复选框 */
    private AppCompatCheckBox wxPayCheckBox;
    /** 立即支付文本 */
    private AppCompatTextView payNowText;
    /** 自动续费文本 */
    private AppCompatTextView automaticRenewalText;
    /** VIP隐私文本 */
    private AppCompatTextView vipPrivacyText;
    /** 规则文本 */
    private AppCompatTextView ruleText;
    /** 联系我们文本 */
    private AppCompatTextView contactUsText;
    /** 会员服务协议文本 */
    private AppCompatTextView agreementText;
    /** 隐私政策文本 */
    private AppCompatTextView policyText;
    /** 滑动查看图标 */
    private AppCompatImageView scrollToCheckImage;
    /** 同意协议复选框 */
    private AppCompatCheckBox agreePolicyCheckBox;
    
    /** 自动续费确认对话框的回调，确认后勾选同意协议 */
    public class ConfirmListener implements ConfirmDialog.ConfirmDialogListener {
        
        /**
         * Activity whose agreement checkbox onConfirm ticks; set once by the constructor and never
         * reassigned.
         */
        final VipCenterActivity activity;
        
        /**
         * Takes the activity explicitly, and onConfirm reaches the checkbox through this field
         * rather than through the implicit outer instance.
         */
        public ConfirmListener(VipCenterActivity vipCenterActivity) {
            this.activity = vipCenterActivity;
        }
        
        @Override
        public void onConfirm() {
            // Confirming only ticks the agreement checkbox; no payment request is started from
            // this callback.
            activity.agreePolicyCheckBox.setChecked(true);
        }
        
        /**
         * Cancelling does nothing, so the checkbox keeps whatever state it had.
         */
        @Override
        public void onCancel(BaseDialog dialog){}
    }
    
    /**
     * Converts a date-time string such as "yyyy-MM-dd HH:mm:ss" to epoch milliseconds through
     * java.sql.Timestamp. Any exception, including one from a null or badly formatted string, is
     * printed and the method returns 0.
     */
    private long parseTimestamp(String dataTime){
        long l =0;
        try {
            // Timestamp.valueOf needs the date and the time separated by one space and allows an
            // optional fractional-seconds part; other layouts throw IllegalArgumentException.
            Timestamp ts = Timestamp.valueOf(dataTime);
            l = ts.getTime( );
        } catch (Exception e) {
            e.printStackTrace( );
        }
        // 0 doubles as the failure value, so a caller cannot tell a failed parse from the epoch
        // instant itself.
        return l;
    }
    
    // 是否为VIP用户
    private boolean isVip ;
    
    // 适配器
    private VipPackageAdapter packageAdapter ;
    // 支付类型：0 支付宝，1 微信
    private int payType = 1;
    // 选中的套餐位置
    private int selectedPosition = 0;
    // 首页跳转来源
    private int jumpFromHome = 0 ;
    
    @Override
    public int getLayoutId() {
        // Layout resource whose views initView binds by id below.
        return R.layout.activity_vip_center;
    }
    
    @Override
    public void initView() {
        // Asks the base class's ImmersionBar config for dark status-bar text and icons before any
        // view is bound.
        getStatusBarConfig().statusBarDarkFont(true).init();
        TitleBar titleBar = findViewById(R.id.tb_vip_center_title);
        // Every view field is bound here. refreshVipStatus, onClick, onItemClick and the network
        // callbacks all dereference these fields without null checks.
        vipStatusLayout = findViewById(R.id.ll_vip_status);
        normalUserLayout = findViewById(R.id.ll_normal_user_view) ;
        vipUserLayout = findViewById(R.id.ll_vip_user_view) ;
        vipTitleText = findViewById(R.id.tv_vip_center_title) ;
        vipEffectiveText = findViewById(R.id.tv_vip_effective_time) ;
        renewalManageText = findViewById(R.id.tv_Renewal_manage) ;
        packageRecyclerView = findViewById(R.id.rv_vip_package_view) ;
        questionImage = findViewById(R.id.iv_question) ;
        aliPayLayout = findViewById(R.id.ll_ali_pay) ;
        aliPayCheckBox = findViewById(R.id.cb_ali_pay) ;
        wxPayLayout = findViewById(R.id.ll_wx_pay) ;
        wxPayCheckBox = findViewById(R.id.cb_wx_pay) ;
        payNowText = findViewById(R.id.tv_pay_now) ;
        automaticRenewalText = findViewById(R.id.tv_automatic_renewal) ;
        vipPrivacyText = findViewById(R.id.tv_vip_privacy) ;
        ruleText = findViewById(R.id.tv_rule) ;
        contactUsText = findViewById(R.id.tv_vip_center_contact_us) ;
        agreementText = findViewById(R.id.tv_vip_center_agreement) ;
        policyText = findViewById(R.id.tv_vip_center_privacy) ;
        scrollToCheckImage = findViewById(R.id.iv_scroll_to_check) ;
        agreePolicyCheckBox = findViewById(R.id.cb_agree_policy) ;
        
        // Pads the title bar so it sits below the status bar.
        ImmersionBar.setTitleBar( this , titleBar );
        // WeChat starts checked, matching the field default payType = 1. The package loader or a
        // tap on a payment row can later change both.
        wxPayCheckBox.setChecked(true);
        // Runs before packageAdapter is created, so the non-member branch of refreshVipStatus sees
        // a null adapter and hides the privacy text. The package loader and onResume set that
        // text's visibility again later.
        refreshVipStatus();
        // The callback of this request only toggles the renewal-management link; nothing else
        // depends on its result.
        loadRenewList();
        // The activity receives item taps through onItemClick, which keeps selectedPosition in
        // step with the adapter's selected index.
        packageAdapter = new VipPackageAdapter( getContext() );
        packageAdapter.setOnItemClickListener( this );
        
        // Starting with an empty list means getData() is non-null before the network result
        // arrives, which the isEmpty guards in onClick rely on.
        List< PackageProductBean > packageList = new ArrayList<>();
        packageAdapter.setData( packageList );
        
        // The response is appended through packageAdapter.addItem, so it reaches the list whether
        // or not the adapter is already attached to the RecyclerView.
        loadVipPackages();
        
        packageRecyclerView.setAdapter(packageAdapter );
        
        // A value of 1 marks arrival from the home screen and changes what onBackPressed does; a
        // missing extra gives 0.
        jumpFromHome = getIntent().getIntExtra("vip2Home",0);
        
        // Every listed view is routed to onClick. Package rows are handled separately through
        // onItemClick.
        setOnClickListener( renewalManageText,questionImage, aliPayLayout, aliPayCheckBox ,wxPayLayout ,
                wxPayCheckBox , contactUsText , agreementText , policyText , payNowText , agreePolicyCheckBox );
    }
    
    
    @Override
    public void initData() {
        // 设置隐私和用户协议的链接
        setupAgreementLinks();
    }
    
    /**
     * Inverts the base class's answer, so this screen uses the opposite status-bar offset to the
     * default, alongside the manual title-bar padding done in initView.
     */
    @Override
    public boolean shouldOffsetStatusBar() {
        return !super.shouldOffsetStatusBar() ;
    }
    
    /** 刷新VIP状态 */
    @SuppressLint("SetTextI18n")
    private void refreshVipStatus(){
        // Membership is read from the cached session singleton, not from a fresh request. A value
        // of 1 means member; any other value takes the non-member branch.
        if (UserSession.getInstance().getIsVip( ) == 1){
            isVip = true ;
            normalUserLayout.setVisibility( View.GONE );
            vipUserLayout.setVisibility( View.VISIBLE );
            payNowText.setText( R.string.vip_center_renew_now );
            // Permanent members skip the date arithmetic and always get the year card and the
            // unlimited label.
            if (UserSession.getInstance( ).getIsPermanent() == 1){
                vipTitleText.setText( "永久会员" );
                vipStatusLayout.setBackgroundResource( R.mipmap.vip_card_year );
                vipEffectiveText.setText( "无限期　" );
            } else {
                // The tier is inferred from the length of the membership span, not from a stored
                // package type. Example: start and end 2,678,400,000 ms apart give 31 days and the
                // monthly tier; 90 days gives quarterly.
                int timestampDistance = daysBetween(UserSession.getInstance().getStartTime( ) , UserSession.getInstance().getEndTime( ));
                Log.i( "timeDistance" , " 当前用户会员资格天数" + timestampDistance );
                // The bands are: up to 31 days is monthly, which also covers 0 or negative spans
                // such as those from a failed parse; 32 to 364 is quarterly; 365 and up is annual.
                // Together the three conditions cover every int.
                if (timestampDistance <= 31){
                    vipTitleText.setText( R.string.vip_center_monthly );
                    vipStatusLayout.setBackgroundResource( R.mipmap.vip_card_month );
                } else if (timestampDistance > 31 && timestampDistance < 365){
                    vipTitleText.setText( R.string.vip_center_quarterly );
                    vipStatusLayout.setBackgroundResource( R.mipmap.vip_card_season );
                } else if (timestampDistance >= 365){
                    vipTitleText.setText( R.string.vip_center_annual );
                    vipStatusLayout.setBackgroundResource( R.mipmap.vip_card_year );
                }
                // Keeps only the date part of the end time and turns dashes into dots, so
                // "yyyy-MM-dd HH:mm:ss" is shown as "yyyy.MM.dd". The text before the first space
                // is used as is.
                vipEffectiveText.setText(
                        "会员有效时间：" + UserSession.getInstance().getEndTime().replace("-","." ).split(" ")[0] + "到期" );
            }
        } else {
            isVip = false ;
            vipUserLayout.setVisibility( View.GONE );
            // The privacy text shows only when packages are loaded and the selected package does
            // not auto-renew. With a null or empty adapter it stays hidden; selectedPosition must
            // be a valid index into the data.
            vipPrivacyText.setVisibility( packageAdapter != null && !packageAdapter.getData( ).isEmpty( )
                    && packageAdapter.getData( ).get( selectedPosition ).getAutomaticRenewal() != 1 ? View.VISIBLE : View.GONE );
            normalUserLayout.setVisibility( View.VISIBLE );
            // This label overwrites the one set by updatePayButtonText, so it is what shows after
            // every resume.
            payNowText.setText( R.string.vip_center_confirm );
            vipTitleText.setText( R.string.vip_center_normal_user );
            vipStatusLayout.setBackgroundResource( R.mipmap.vip_card_ordinary );
        }
    }
    
    /**
     * Turns bracketed markers in two static texts into tappable links. It relies on vipPrivacyText
     * and ruleText already being bound and still holding their layout text.
     */
    private void setupAgreementLinks() {
        // 隐私政策文本设置会员协议链接
        String privacyText = vipPrivacyText.getText().toString();
        SpannableStringBuilder privacyBuilder = new SpannableStringBuilder();
        privacyBuilder.append(privacyText);
        // The marker must be present: indexOf returns -1 otherwise, and setSpan then rejects the
        // negative start with an IndexOutOfBoundsException.
        int startPrivacyPolicy = privacyText.indexOf("《会员协议》");
        int endPrivacyPolicy = startPrivacyPolicy + "《会员协议》".length();
        setRuleLink(privacyBuilder, startPrivacyPolicy, endPrivacyPolicy);
        // Without LinkMovementMethod, taps on a TextView's ClickableSpans are not delivered to
        // their onClick.
        vipPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        vipPrivacyText.setText(privacyBuilder);
        // A transparent highlight hides the selection colour that would otherwise flash over a
        // tapped link.
        vipPrivacyText.setHighlightColor(Color.TRANSPARENT);

        // 服务规则文本设置用户协议链接
        String text = ruleText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        
        // 设置用户协议链接
        int userAgreementStart = text.indexOf("《用户协议》");
        // The end index is the start plus the marker length, so the span covers the brackets too.
        int userAgreementEnd = userAgreementStart + "《用户协议》".length();
        setServiceLink(builder, userAgreementStart, userAgreementEnd);
        
        // 设置自动续费协议链接
        int autoRenewStart = text.indexOf("《自动续费协议》");
        int autoRenewEnd = autoRenewStart + "《自动续费协议》".length();
        setContinueAgreementLink(builder, autoRenewStart, autoRenewEnd);
        
        // 将协议文本信息设置到规则文本中
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set after both spans are attached; the builder is not shared with
        // vipPrivacyText's builder.
        ruleText.setText(builder);
        ruleText.setHighlightColor(Color.TRANSPARENT); // 设置字体点击后的高亮色，这里设置为透明以去除点击后的颜色。
    }

    /** 更新支付按钮文本 */
    private void updatePayButtonText(int position) {
        // Embeds the package's content text in the label, so content "X" gives "立即开通(X)". The
        // position must index existing adapter data.
        payNowText.setText( String.format( "立即开通(%s)",
                packageAdapter.getData().get( position ).getContent( ) ) );
    }

    /** 获取续费列表数据 */
    private void loadRenewList(){
        //  获取续费列表数据
        EasyHttp.get( this ).api( new AutoRenewalListRequest( ) )
                .request( new HttpCallback< RenewalListResponse >( (OnHttpListener) getContext( ) ){
                    @Override
                    public void onSucceed( RenewalListResponse result ) {
                        // Calls the base handler first, then acts only on a 200 code; other codes
                        // leave the link's visibility unchanged.
                        super.onSucceed( result );
                        if (result.getCode() == 200){
                            // An empty list hides the renewal-management link and any entries show
                            // it. getData() must not be null here.
                            if (result.getData( ).size( ) == 0){
                                // 隐藏续费管理按钮
                                renewalManageText.setVisibility( View.GONE );
                            } else {
                                // 显示续费管理按钮
                                renewalManageText.setVisibility( View.VISIBLE );
                            }
                        }
                    }
                    
                    @Override
                    public void onFail( Exception e ) {
                        super.onFail( e );
                        // Failures are only logged, so the link keeps its current visibility.
                        Log.i( "onFail" , " " + e.getMessage( ) );
                    }
                } );
    }
    
    /** 获取两个日期之间的天数
     * @param startDate 开始日期，格式为"yyyy-MM-dd HH:mm:ss"
     * @param endDate 结束日期，格式为"yyyy-MM-dd HH:mm:ss"
     * @return 两个日期之间相差的天数
     */
    private int daysBetween(String  startDate , String endDate){
        
        // Divides by 86,400,000 ms per day, a product that fits in int, and truncates toward zero.
        // A span of 47.9 days gives 47, and a side that fails to parse counts as 0.
        return ( int ) ( ( parseTimestamp( endDate ) - parseTimestamp( startDate ) ) / ( 1000 * 60 * 60 * 24 ) );
        
    }
    
    /** 加载VIP套餐列表 */
    private void loadVipPackages() {
        // 获取用户vip套餐数据
        EasyHttp.get( this )
                .api( new VipPackageListRequest( ) )
                .request( new HttpCallback< VipPackageListResponse >( (OnHttpListener) getContext( ) ){
                    @Override
                    public void onSucceed( VipPackageListResponse result ) {
                        super.onSucceed( result );
                        // A non-200 code skips both the list fill and the scroll-hint update.
                        if (result.getCode( ) == 200){
                            List< VipPackageListResponse.VipPackage > packages = result.getData( );
                            // Null or empty data leaves the adapter empty and skips all layout
                            // changes; the scroll-hint check below still runs.
                            if (packages != null && !packages.isEmpty()){
                                for (int i = 0;i < packages.size( );i++){
                                    // Numeric prices become strings through concatenation with "".
                                    // The tag, id, renewal flag, content and platform list pass
                                    // through unchanged.
                                    PackageProductBean p = new PackageProductBean(
                                            packages.get( i ).getTag( ),
                                            packages.get( i ).getTitle( ),
                                            packages.get( i ).getPrice() + "",
                                            packages.get( i ).getMarketPrice() + "",
                                            packages.get( i ).getFirstPrice() + "",
                                            packages.get( i ).getResVipPackageId(),
                                            packages.get( i ).getIsAutomaticRenewal(),
                                            packages.get( i ).getContent(),
                                            packages.get( i ).getPayPlatformList()
                                    );
                                    packageAdapter.addItem(p);
                                    // This is called on every iteration but always with 0, so the
                                    // label ends up showing the first package's content.
                                    updatePayButtonText( 0 );
                                }
                                
                                // The first package drives the initial layout, matching
                                // selectedPosition's starting value of 0. onItemClick repeats
                                // these same branches for later taps.
                                if (packageAdapter.getData( ).get(0).getAutomaticRenewal() == 1){
                                    // Auto-renewing packages are offered only through Alipay here:
                                    // the WeChat row is hidden and payType is forced to 0 further
                                    // down.
                                    wxPayLayout.setVisibility( View.GONE );
                                    // 自动续费协议
                                    automaticRenewalText.setVisibility( View.VISIBLE );
                                    // The quoted renewal price comes from getNewPrice. The text
                                    // must keep the marker so that updateAutoRenewLinkText can
                                    // find it.
                                    automaticRenewalText.setText("阅读《自动续费协议》到期前自动续费" + packageAdapter.getData( ).get(0).getNewPrice() + "元，可随时取消");
                                    // Must follow setText, because it reads the current text back
                                    // to place the link span.
                                    updateAutoRenewLinkText();
                                    // 隐藏隐私文本
                                    vipPrivacyText.setVisibility( View.GONE );
                                    aliPayCheckBox.setChecked(true);
                                    wxPayCheckBox.setChecked(false);
                                    payType = 0;
                                    // 同意隐私复选框显示
                                    agreePolicyCheckBox.setVisibility( View.VISIBLE );
                                }else{
                                    automaticRenewalText.setVisibility( View.GONE );
                                    vipPrivacyText.setVisibility( View.VISIBLE );
                                    agreePolicyCheckBox.setVisibility( View.GONE );
                                    // WeChat is offered only if the package's platform list
                                    // contains the string "1". Otherwise the WeChat row is hidden
                                    // and Alipay is selected.
                                    if (packageAdapter.getData( ).get(0).getPayPlatformList().contains("1")){
                                        wxPayLayout.setVisibility( View.VISIBLE );
                                        aliPayCheckBox.setChecked(false);
                                        wxPayCheckBox.setChecked(true);
                                        payType = 1;
                                    }else{
                                        wxPayLayout.setVisibility( View.GONE );
                                        payType = 0;
                                        aliPayCheckBox.setChecked(true);
                                    }
                                }
                            }
                            
                            // The scroll hint shows for three or more packages; fewer, including
                            // none, hide it.
                            if (packageAdapter.getItemCount() < 3){
                                scrollToCheckImage.setVisibility( View.GONE );
                            } else {
                                scrollToCheckImage.setVisibility( View.VISIBLE );
                            }
                        }
                    }
                    
                    @Override
                    public void onFail( Exception e ) {
                        super.onFail( e );
                        // The error is only logged, with the context's string form as the tag; the
                        // list stays as it was.
                        Log.i( VipCenterActivity.this.getContext( )+": error" , " " + e );
                    }
                } );
    }
    
    @SingleClick
    @Override
    public void onClick( View view ) {
        if (view == renewalManageText){
            Intent intent = new Intent(getContext(), RenewalManagementActivity.class);
            // The same cached flag decides, for every screen this class launches, whether
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS is added.
            if (CacheToolsUtil.getInstance( ).getBoolean( "enableAdvancedMode" , false )){
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        }else if(view == questionImage){
    
            // Returns early on an empty list, before any index is read.
            if (packageAdapter.getData( ).isEmpty( )) return;
            // The dialog body is the selected package's content, the same field the pay button
            // label shows.
            String packageNoticeInfo = packageAdapter.getData( ).get( selectedPosition ).getContent();
            MessageDialog.Builder dialog = new MessageDialog.Builder(this);
            dialog.setTitle( "服务规则" );
            dialog.setMessage( packageNoticeInfo );
            dialog.show();
        } else if (view == aliPayCheckBox || view == aliPayLayout){
            // 支付宝支付
            payType = 0;
            // When the WeChat row is visible, the two boxes act as a radio pair. When it is
            // hidden, only the Alipay box is checked again.
            if (wxPayLayout.getVisibility() == View.VISIBLE){
                // Tapping a checkbox toggles it before onClick runs, so tapping an already-checked
                // Alipay box would uncheck it; this puts the tick back.
                if (!aliPayCheckBox.isChecked()) aliPayCheckBox.setChecked( true );
                wxPayCheckBox.setChecked( false );
            } else {
                aliPayCheckBox.setChecked( true );
            }
        } else if (view == wxPayLayout || view == wxPayCheckBox){
            // 微信支付
            payType = 1;
            // No visibility check is needed: the WeChat row is GONE whenever WeChat is not
            // offered, and GONE views receive no taps.
            if (!wxPayCheckBox.isChecked()) wxPayCheckBox.setChecked( true );
            aliPayCheckBox.setChecked( false );
        } else if (view == contactUsText){
            // 联系我们
            startActivity(new Intent( getActivity() , ContactActivity.class ));
        } else if (view == agreementText){
            // 会员服务协议
            GDTUtils.openVIPRuleURL( getActivity( ) );
        } else if (view == policyText){
            // 隐私政策
            GDTUtils.openPolicyURL( getActivity( ) );
        } else if (view == payNowText){
            // 检查Token是否存在
            if (TextUtils.isEmpty( UserSession.getInstance().getToken() )) {
                // Payment needs a session token. An empty or null token shows a prompt, opens the
                // login screen and stops here.
                showToast("请登录后继续操作~");
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("isJump",false);
                if (CacheToolsUtil.getInstance( ).getBoolean( "enableAdvancedMode" , false )){
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                return;
            }
            
            // An auto-renewing selection is passed to ConfirmDialog with its id, payType, first
            // price, renewal price and name. A non-renewing one goes straight to startPay, and an
            // empty list does nothing.
            if (!packageAdapter.getData( ).isEmpty( ) && packageAdapter.getData( ).get( selectedPosition).getAutomaticRenewal() == 1) {
                new ConfirmDialog.
                        ConfirmDialogBuilder(getContext())
                        .setPayInfo(packageAdapter.getData( ).get( selectedPosition).getPackageId(),payType,packageAdapter.getData( ).get( selectedPosition).getFirstPrice(),packageAdapter.getData( ).get( selectedPosition).getNewPrice(),packageAdapter.getData( ).get( selectedPosition).getPackageName() + "仅需")
                        .setListener(new ConfirmListener(this))
                        .show();
            } else if (!packageAdapter.getData( ).isEmpty( )) {
                // This is the only place in this class that calls startPay.
                startPay();
            }
            
        }
    }
    
    /** 开始支付 **/
    private void startPay() {
        // payType 0 runs the Alipay chain and 1 runs the WeChat chain; any other value sends no
        // request.
        if (payType == 0){
            // 支付宝支付
            // 获取套餐订单数据
            EasyHttp.post( (LifecycleOwner) getContext( ) )
                    .api( new VipPrepaidPayRequest( )
                            .setResVipPackageId(packageAdapter.getData( ).get( selectedPosition).getPackageId()) )
                    .request( new HttpCallback< PayOrderResponse >( (OnHttpListener) getContext( ) ){
                        @Override
                        public void onSucceed( PayOrderResponse result ) {
                            // Step one created the order, and only a 200 code continues. Its
                            // pay-trade id then feeds PayParamRequest with platform type 2, while
                            // the WeChat branch sends 1.
                            if (result.getCode( ) == 200){
                                // 获取套餐订单结果
                                EasyHttp.post( (LifecycleOwner) VipCenterActivity.this.getContext( ) )
                                        .api( new PayParamRequest( )
                                                .setPayTradeId(result.getData().getPayTradeId())
                                                .setPayPlatformType(2)
                                        ).request( new HttpCallback< WechatPayResponse >( (OnHttpListener) VipCenterActivity.this.getContext( ) ){
                                            @Override
                                            public void onSucceed( WechatPayResponse result ) {
                                                // Non-200 codes end the flow silently; no dialog or
                                                // toast is shown.
                                                if (result.getCode() == 200){
                                                    // Alipay needs only the single payParam string from
                                                    // the response, which is parsed into the same
                                                    // response type the WeChat branch uses.
                                                    AliPayHelper.with( VipCenterActivity.this.getActivity( ) ).pay( result.getData( ).getPayParam( ), new AliPayHelper.PayListener() {
                                                        @Override
                                                        public void onPaySuccess() {
                                                            // The success dialog cannot be dismissed by cancel,
                                                            // and its name is read from the package selected
                                                            // when the result arrives.
                                                            new PayResultDialog.Builder( VipCenterActivity.this.getContext() )
                                                                    .setCancelable(false)
                                                                    .setSuccessText( packageAdapter.getData( ).get( selectedPosition).getPackageName() )
                                                                    .show();
                                                            // Raises a cached flag for code elsewhere to refetch
                                                            // user info. Nothing in this class reads it; the
                                                            // screen's own status refreshes from the session in
                                                            // onResume or onRightClick.
                                                            CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo",true);
                                                        }
                                                        
                                                        @Override
                                                        public void onPayFailed() {
                                                            // The failure dialog receives the renewal price,
                                                            // name, payType and package id of the current
                                                            // selection.
                                                            new PayResultDialog.Builder( VipCenterActivity.this.getContext() )
                                                                    .setFailPayInfo(packageAdapter.getData( ).get( selectedPosition).getNewPrice( ),packageAdapter.getData( ).get( selectedPosition).getPackageName(),payType,packageAdapter.getData( ).get( selectedPosition).getPackageId())
                                                                    .show();
                                                        }
                                                        
                                                        @Override
                                                        public void onPayError(int error_code, String message) {
                                                            // The toast appends the helper's message to the
                                                            // retry string; error_code is not used.
                                                            ToastUtils.show( VipCenterActivity.this.getString( R.string.please_try_again ) + message);
                                                        }
                                                        
                                                    } );
                                                }
                                            }
                                            @Override
                                            public void onFail(Exception e) {
                                                // Network failures go only to the base callback;
                                                // this class adds no UI of its own.
                                                super.onFail(e);
                                            }
                                        });
                            }
                        }
                        
                        @Override
                        public void onFail( Exception e ) {
                            // An order-creation failure is likewise left to the base callback, and
                            // no pay-parameter request follows.
                            super.onFail( e );
                        }
                    } );
        } else if (payType == 1){
            // 微信支付
            // 获取套餐订单数据
            EasyHttp.post( (LifecycleOwner) getContext( ) )
                    .api( new VipPrepaidPayRequest( )
                            .setResVipPackageId(packageAdapter.getData( ).get( selectedPosition).getPackageId()) )
                    .request( new HttpCallback< PayOrderResponse >( (OnHttpListener) getContext( ) ){
                        @Override
                        public void onSucceed( PayOrderResponse result ) {
                            // Same two-step flow as the Alipay branch, but the pay-parameter
                            // request asks for platform type 1.
                            if (result.getCode( ) == 200){
                                // 获取套餐订单结果
                                EasyHttp.post( (LifecycleOwner) VipCenterActivity.this.getContext( ) )
                                        .api( new PayParamRequest( )
                                                .setPayTradeId(result.getData().getPayTradeId())
                                                .setPayPlatformType(1)
                                        ).request( new HttpCallback< WechatPayResponse >( (OnHttpListener) VipCenterActivity.this.getContext( ) ){
                                            @Override
                                            public void onSucceed( WechatPayResponse result ) {
                                                if (result.getCode() == 200){
                                                    // WeChat needs six fields from the response, passed
                                                    // in the order partner id, prepay id, package,
                                                    // nonce, timestamp and sign.
                                                    WxPayHelper.with( VipCenterActivity.this.getActivity( ) ).pay(
                                                            result.getData().getPartnerid(),
                                                            result.getData().getPrepayid(),
                                                            result.getData().getPackageX(),
                                                            result.getData().getNoncestr(),
                                                            result.getData().getTimestamp(),
                                                            result.getData().getSign(),new WxPayHelper.PayListener( ) {
                                                        @Override
                                                        public void onPaySuccess( ) {
                                                            // 支付成功
                                                            new PayResultDialog.Builder( VipCenterActivity.this.getContext() )
                                                                    .setCancelable(false)
                                                                    .setSuccessText( packageAdapter.getData( ).get( selectedPosition).getPackageName() )
                                                                    .show();
                                                            // The same refetch flag as the Alipay success path.
                                                            CacheToolsUtil.getInstance().putBoolean("needReacquireUserInfo",true);
                                                        }
                                                        
                                                        @Override
                                                        public void onPayFailed( ) {
                                                            // 支付失败
                                                            new PayResultDialog.Builder( VipCenterActivity.this.getContext() )
                                                                    .setFailPayInfo(packageAdapter.getData( ).get( selectedPosition).getNewPrice( ),packageAdapter.getData( ).get( selectedPosition).getPackageName(),payType,packageAdapter.getData( ).get( selectedPosition).getPackageId())
                                                                    .show();
                                                        }
    
                                                        @Override
                                                        public void onPayError(int error_code, String message) {
                                                            // Same error toast as the Alipay branch.
                                                            ToastUtils.show( VipCenterActivity.this.getString( R.string.please_try_again ) + message   );
                                                        }
                                                        
                                                    } );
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
                        public void onFail( Exception e ) {
                            super.onFail( e );
                        }
                    } );
        }

    }
    
    /** 设置自动续费协议文本的字体颜色和点击链接 */
    private SpannableStringBuilder setContinueAgreementLink(SpannableStringBuilder spannableStringBuilder, int startPrivacyPolicy, int endPrivacyPolicy) {
        // Attaches one span that opens the continue-agreement URL over [start, end).
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the link. The
        // builder is returned, but callers ignore it.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openVIPContinueURL( getActivity( ) );
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call keeps the default link paint, and the next two lines then replace
                // only the colour and the underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FD3220")); // 设置字体颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        }, startPrivacyPolicy, endPrivacyPolicy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体点击的区间范围。
        return spannableStringBuilder;
    }
    
    /** 更新自动续费协议文本的链接 */
    private void updateAutoRenewLinkText() {
        // Example: for the text "阅读《自动续费协议》到期前..." the marker starts at index 2 and is 8
        // characters long, so the span covers [2, 10).
        String autoRenewText = automaticRenewalText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(autoRenewText);
        
        int autoRenewAgreementIndex = autoRenewText.indexOf("《自动续费协议》");
        int endAutoRenewPolicy = autoRenewAgreementIndex + "《自动续费协议》".length();
        setContinueAgreementLink(builder, autoRenewAgreementIndex, endAutoRenewPolicy);
        
        automaticRenewalText.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting a fresh builder replaces the previous text and its spans, so calling this again
        // for another package does not stack links.
        automaticRenewalText.setText(builder);
        automaticRenewalText.setHighlightColor(Color.TRANSPARENT);
    }
    
    /** 设置用户协议文本的字体颜色和点击链接 */
    private SpannableStringBuilder setServiceLink(SpannableStringBuilder spannableStringBuilder, int startPrivacyPolicy, int endPrivacyPolicy) {
        // Same as setContinueAgreementLink except that a tap opens the service URL.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openServiceURL( getActivity( ) );
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FD3220")); // 设置字体颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        }, startPrivacyPolicy, endPrivacyPolicy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体点击的区间范围。
        return spannableStringBuilder;
    }
    
    /** 设置会员协议文本的字体颜色和点击链接 */
    private SpannableStringBuilder setRuleLink(SpannableStringBuilder spannableStringBuilder, int startPrivacyPolicy, int endPrivacyPolicy) {
        // Same pattern again, with a tap opening the VIP rule URL, the same URL agreementText
        // opens from onClick.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openVIPRuleURL( getActivity( ) );
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FD3220")); // 设置字体颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        }, startPrivacyPolicy, endPrivacyPolicy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体点击的区间范围。
        return spannableStringBuilder;
    }
    
    @Override
    public void onItemClick( androidx.recyclerview.widget.RecyclerView recyclerView , View itemView ,
                   int position) {
        // Only taps on the package list are handled; any other RecyclerView is ignored.
        if (recyclerView == packageRecyclerView){
            // The adapter highlight and selectedPosition change together, so the pay button, the
            // question dialog and startPay all read the same package.
            packageAdapter.setSelectedIndex( position );
            selectedPosition = position;
            updatePayButtonText( position );
            // Uses the same rules as the initial load, so every tap overwrites any payment channel
            // the user picked by hand.
            if (packageAdapter.getData( ).get(position).getAutomaticRenewal() == 1){
                wxPayLayout.setVisibility( View.GONE );
                // 自动续费协议
                automaticRenewalText.setVisibility( View.VISIBLE );
                automaticRenewalText.setText("阅读《自动续费协议》到期前自动续费" + packageAdapter.getData( ).get( position).getNewPrice() + "元，可随时取消");
                updateAutoRenewLinkText();
                // 隐藏隐私文本
                vipPrivacyText.setVisibility( View.GONE );
                aliPayCheckBox.setChecked(true);
                wxPayCheckBox.setChecked(false);
                payType = 0;
                // 同意隐私复选框显示
                agreePolicyCheckBox.setVisibility( View.VISIBLE );
            }else{
                automaticRenewalText.setVisibility( View.GONE );
                vipPrivacyText.setVisibility( View.VISIBLE );
                agreePolicyCheckBox.setVisibility( View.GONE );
                if (packageAdapter.getData( ).get(position).getPayPlatformList().contains("1" )){
                    wxPayLayout.setVisibility( View.VISIBLE );
                    aliPayCheckBox.setChecked(false);
                    wxPayCheckBox.setChecked(true);
                    payType = 1;
                }else{
                    wxPayLayout.setVisibility( View.GONE );
                    aliPayCheckBox.setChecked(true);
                    payType = 0;
                }
            }
        }
    }
    
    @Override
    public void onRightClick(View titleBar) {
        // The base handling runs first, before the login check.
        super.onRightClick(titleBar);
        // 检查是否存在Token
        if (TextUtils.isEmpty( UserSession.getInstance().getToken() )) {
            showToast("请登录后继续操作~");
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("isJump",false);
            if (CacheToolsUtil.getInstance( ).getBoolean( "enableAdvancedMode" , false )){
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        }else{
            // 更新用户信息
            showToast("正在刷新用户状态");
            // Token checking is handed the activity. The refresh is posted 1000 ms later and does
            // not wait for that check, so it reads whatever the session holds at that moment.
            UserInfoUtils.checkToken(getActivity());
            postDelayed( new Runnable() {
                @Override
                public void run() {
                    // 更新页面
                    refreshVipStatus();
                }
            }, 1000 );
        }
    }
    
    @Override
    public void onResume() {
        super.onResume( );
        // Re-read on each resume. getIntent keeps returning the launch intent unless setIntent
        // replaces it.
        jumpFromHome = getIntent().getIntExtra("vip2Home",0);
        // A one-shot flag: the renewal list is reloaded only when it is set, and it is cleared
        // right after, so later resumes skip the request.
        if ( CacheToolsUtil.getInstance( ).getBoolean( "getRenewListFlag", false)){
            loadRenewList();
            CacheToolsUtil.getInstance( ).putBoolean( "getRenewListFlag", false );
        }
        // 刷新VIP状态
        refreshVipStatus();
        
    }
    
    @Override
    public void onBackPressed(){
        // When opened from the home screen, back does not just finish this screen. The task is
        // sent back, finishAllActivities is given LoginActivity.class, and HomeActivity is
        // started.
        if (jumpFromHome == 1){
            // Activity 退至后台
            moveTaskToBack(false);
            // 获取 AppExitManager 实例
            AppExitManager appExit = AppExitManager.getInstance();
            // moveTaskToBack(false) has already run, and it moves the task only if this activity
            // is the task's root; otherwise it does nothing.
            appExit.finishAllActivities(LoginActivity.class);
            Intent intent = new Intent(getContext(), HomeActivity.class);
            if (CacheToolsUtil.getInstance( ).getBoolean( "enableAdvancedMode" , false )){
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
            startActivity(intent);
        } else {
            // Any other arrival uses the default back behaviour.
            super.onBackPressed();
        }
    }
}

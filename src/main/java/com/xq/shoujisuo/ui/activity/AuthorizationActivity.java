/*
 * Shows the consent screen. initView binds the views and fills the permission list, and initData
 * turns three phrases in the warrant text into blue tappable links and registers the agree and
 * disagree buttons. Taps go through onClick, which builds an AspectJ join point and hands it to
 * onClickAround. That method drops a repeat tap on the same target inside the SingleClick window
 * and otherwise runs onClickBody. Agreeing stores a cache flag, calls PrivacyConsentManager init
 * and GDTApplication config, then opens SplashActivityGM, while disagreeing exits the app; Back
 * exits only on a press that ExitPromptChecker reports as the second.
 */
package com.xq.shoujisuo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.qq.e.adsa.GDTApplication;
import com.qq.e.adsa.GDTUtils;
import com.ralvifen.gomore.sdk.SplashActivityGM;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.aop.SingleClickAspect;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import app.countdown.AppExitManager;
import library.core.base.util.ExitPromptChecker;
import library.sdk.privacy.PrivacyConsentManager;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

public class AuthorizationActivity extends AppActivity {
    private AppCompatTextView warrantText;
    private AppCompatImageView agreeView;
    private AppCompatTextView disagreeView;

    /**
     * Shown as is in tv_permission by initView; it is a public static non-final field, so
     * reassigning it before the view is built changes what is displayed.
     */
    public static String permissionText = "1.设备信息(含硬件型号IMEI,AndroidID,MAC地址,IP地址等) \n 1.1 用于识别真实用户而非外挂软件、机器的依据\n 1.2 用于广告SDK形成特征标签，向您提供更加相关的广告\n 1.3 用于收集应用产生的Bug信息，以便我们更好的改进产品\n 1.4 收集设备MAC地址等设备信息用于帮助我们分析App在不同终端设备上的表现．以适配更多的终端设备。我们会对收集的信息进行加密，从而提高对隐私的保护。如您选择不开启此权限，您将无法使用此权限特定的功能，但不影响您使用App提供的其它服务。\n" +
            "2.相机 \n" +
            " 用户获取拍摄照片进行数据加工编辑时需要\n" +
            "3.存储权限\n" +
            " 用于应用内产生数据缓存或读取存储中的文件，页面缓存，优化页面的展示效果提升响应速度。\n" +
            "4.网络\n" +
            " 允许应用判断手机当前是否联网,用于广告，展示数据存储。 \n" +
            "5.粗略位置信息\n" +
            " 5.1 第三方SDK中将收集粗略位置信息，用于广告投放与监测归因。 \n" +
            " 5.2 为了根据不同的地域范围提供不同的统计分析服务，我们会收集最终用户的设备位置信息，以便根据分地域的统计分析结果对App进行优化，提升最终用户的使用体验。\n" +
            "6.精确位置信息\n" +
            " 允许获取当前位置以用于记录用户位置数据\n" +
            "7.麦克风\n" +
            " 用于收集当前环境声音或用户的语音时需要\n" +
            "8.获取网络状态\n" +
            " 用于判断当前是否连网以获取最新的数据\n" +
            "9.获取WIFI状态\n" +
            " 用于判断当前是否连网以获取最新的数据\n" +
            "10.应用程序列表信息 \n" +
            " 为了统计最终用户设备中各个移动应用的活跃情况，帮助分析并优化其产品功能和体验，减少对最终用户设备电量以及移动流量的消耗，我们会收集最终用户设备中的应用程序列表信息。\n" +
            "11.获取设备传感器\n" +
            " 用于判断对应测量功能是否可以使用,获取传感数据进行测量。\n";

    /**
     * Join-point descriptor for onClick, built once in the static initializer and passed to
     * Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Lazily filled cache of onClick's SingleClick annotation, so the reflective lookup runs only
     * on clicks that find it still null.
     */
    private static Annotation onClickAnnotation;

    @Override
    public int getLayoutId() {
        return R.layout.authorization_activity;
    }


    /**
     * Describes onClick (public, one View parameter named view, void return) to the Factory;
     * onClickAround later reads the declaring type and name from this signature to build its
     * debounce key.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AuthorizationActivity.java", AuthorizationActivity.class);
        onClickStaticPart =
                factory.makeSJP(
                        "method-execution",
                        factory.makeMethodSig(
                                "1",
                                "onClick",
                                "com.xq.shoujisuo.ui.activity.AuthorizationActivity",
                                "android.view.View",
                                "view",
                                "",
                                "void"),
                        207);
    }
    static {
        // Runs at class load, before any instance can receive a click, so onClickStaticPart is
        // already set inside onClick.
        initJoinPoints();
    }


    /**
     * Each of the three resource strings must occur in the layout text already on warrantText,
     * because indexOf returns -1 for a missing phrase and setSpan then gets a negative start and
     * throws. Only the first occurrence of each phrase is linked.
     */
    private void setupPrivacyText() {
        String main = warrantText.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(main);
        String privacyPolicy = getString(R.string.privacy_policy);
        int startPrivacyPolicy = main.indexOf(privacyPolicy);
        // Example: a phrase starting at index 10 with length 6 gives the span [10, 16), the end
        // being exclusive.
        int endPrivacyPolicy = startPrivacyPolicy + privacyPolicy.length();
        String agreementPolicy = getString(R.string.user_agreement);
        int startAgreement = main.indexOf(agreementPolicy);
        int endAgreement = startAgreement + agreementPolicy.length();
        String policyUrl = getString(R.string.third_share);
        int policyUrlStart = main.indexOf(policyUrl);
        int policyUrlEnd = policyUrlStart + policyUrl.length();
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openThirdURL(getActivity());
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = getResources().getColor(R.color.common_blue);
                ds.setUnderlineText(false);
            }
        }, policyUrlStart, policyUrlEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        applyLinkSpans(style, startPrivacyPolicy, endPrivacyPolicy, startAgreement, endAgreement);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the spans are drawn
        // but never receive taps.
        warrantText.setMovementMethod(LinkMovementMethod.getInstance());
        warrantText.setText(style);
        // 点击链接时不显示高亮背景
        warrantText.setHighlightColor(0);
    }
    /**
     * Adds the privacy-policy and user-agreement spans to the same builder; the caller ignores the
     * return value because the builder is changed in place.
     */
    private SpannableStringBuilder applyLinkSpans(SpannableStringBuilder style, int startPrivacyPolicy, int endPrivacyPolicy, int startAgreement, int endAgreement) {
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openPolicyURL(getActivity(), false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = getResources().getColor(R.color.common_blue);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openServiceURL(getActivity());
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = getResources().getColor(R.color.common_blue);
                ds.setUnderlineText(false);
            }
        };
        style.setSpan(clickableSpanPrivacyPolicy, startPrivacyPolicy, endPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpanAgreement, startAgreement, endAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Adds no extras and no FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AuthorizationActivity.class));
    }

    @Override
    public void initView() {
        // These fields are read by setupPrivacyText and setOnClickListener in initData, so
        // initView must run before initData.
        warrantText = findViewById(R.id.tv_warrant_text);
        agreeView = findViewById(R.id.iv_warrant_agree_and_continue);
        disagreeView = findViewById(R.id.tv_warrant_disagree_and_exit);

        AppCompatTextView permission = findViewById(R.id.tv_permission);
        permission.setText(permissionText);
        permission.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {
        setupPrivacyText();
        // The activity itself is the listener, so taps on both buttons land in onClick below.
        setOnClickListener(agreeView, disagreeView);
        CacheToolsUtil.getInstance().getBoolean("agreeToThePrivacyPolicyAndUserAgreement", false);
    }


    @Override
    public void onBackPressed() {
        // A press that ExitPromptChecker does not count as the confirming one only shows the exit
        // hint.
        if (!ExitPromptChecker.isSecondPress()) {
            showToastResource(R.string.home_exit_hint);
        }else {
            // The task goes to the background first, and the exit runs 300 ms later through
            // postDelayed.
            moveTaskToBack(false);
            postDelayed(() -> AppExitManager.getInstance().exitApp(), 300);
        }
    }

    //点击事件
    @SingleClick
    @Override
    public void onClick(View view) {
        try {
            // Each click gets a fresh join point carrying this activity and the view as its single
            // argument; onClickAround reads that argument back for the key.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint eci = (ProceedingJoinPoint) joinPoint;
            Annotation an = onClickAnnotation;
            if (an == null) {
                an = AuthorizationActivity.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                onClickAnnotation = an;
            }
            onClickAround(this, view, joinPoint, aspect, eci, (SingleClick) an);
        } catch (Throwable throwable) {
            // rethrow throws every Throwable unchanged, including checked ones from
            // getDeclaredMethod; the throw keyword here only lets the method end, since the call
            // never returns.
            throw rethrow(throwable);
        }
    }

    private static final void onClickBody(AuthorizationActivity authorizationActivity, final View view, JoinPoint joinPoint) {
        // Identity checks against the bound fields; a tap on any other view does nothing.
        if (view == authorizationActivity.agreeView) {
            // Stored under the same key that initData reads.
            CacheToolsUtil.getInstance().putBoolean("agreeToThePrivacyPolicyAndUserAgreement", true);
            PrivacyConsentManager.getInstance().init(authorizationActivity.getContext());
            GDTApplication.getInstance().config();
            // 跳到开屏页
            Intent intent = new Intent(authorizationActivity.getActivity(), SplashActivityGM.class);
            authorizationActivity.startActivity(intent);
            // Finishing removes this screen, so Back from the splash does not return to it.
            authorizationActivity.finish();

        } else if (view == authorizationActivity.disagreeView) {
            AppExitManager.getInstance().exitApp();
            authorizationActivity.finish();

        }
    }

    /**
     * Keys each call by declaring class, method name and arguments, and compares the current time
     * and key with the last run time and key held on the SingleClickAspect singleton, so this
     * state lives on the aspect and not on the activity.
     */
    private static final void onClickAround(AuthorizationActivity authorizationActivity, View view, JoinPoint joinPoint, SingleClickAspect aspect, ProceedingJoinPoint point, SingleClick singleClick) {
        MethodSignature signature = (MethodSignature) point.getSignature();
        // noinspection ConstantConditions
        String className = signature.getDeclaringType().getName();
        String methodName = signature.getName();

        // 防止快速点击
        StringBuilder builder = new StringBuilder(className).append(".").append(methodName);
        // 对这个类的这个方法进行拼接参数
        builder.append("(");
        Object[] args = point.getArgs();
        // Example: one View argument gives
        // com.xq.shoujisuo.ui.activity.AuthorizationActivity.onClick(view's toString), so the
        // agree and disagree buttons produce different keys.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i == 0) {
                builder.append(arg);
            }else {
                builder.append(", ").append(arg);
            }
        }
        builder.append(")");
        String key = builder.toString();

        long currentTimeMillis = System.currentTimeMillis();
        // A call runs if the window has passed or the key differs. Example with a value of 500:
        // after a run at t=1000, a tap on the same button at 1300 is dropped (300 < 500) and one
        // at 1600 runs, while a different button at 1300 runs at once.
        if (currentTimeMillis - SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(aspect) >= singleClick.value() ||
                !key.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(aspect))) {

            // Time and key change only when a call runs, so dropped taps do not extend the window.
            SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTime(aspect, currentTimeMillis);
            SingleClickAspect.ajc$inlineAccessFieldSet$com_xq_shoujisuo_aop_SingleClickAspect$com_xq_shoujisuo_aop_SingleClickAspect$mLastTag(aspect, key);

            // 执行onClick事件
            onClickBody(authorizationActivity, view, point);
        }else {

            // 快速点击
            Timber.tag("SingleClick");
            // The tag set just before applies to this log call.
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), key);
        }
    }

    // 不声明受检异常而重新抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at runtime, so a checked exception passes
        // through without being wrapped or declared.
        throw (T) thrown;
    }
}

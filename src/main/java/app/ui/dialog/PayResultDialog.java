/*
 * Builds a centred dialog with two panes. One is an offer pane with price, product text and a buy
 * button; the other is a success pane with a result text and a confirm button. setFailPayInfo or
 * setRenewInfo stores the product id, pay way and name and shows the offer pane. A buy click then
 * sends one of three requests (Alipay agreement signing, Alipay order, WeChat order) and closes
 * the dialog, leaving the callbacks to open a new success dialog. A Timer posts a message each
 * second to a Handler that redraws an mm:ss countdown and closes the dialog at zero. dismiss()
 * notifies the listener and drops pending ticks.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import com.fm.openinstall.OpenInstall;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.HomeActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.UserInfoUtils;

import app.net.request.VipAgreementSignRequest;
import app.net.request.VipPrepaidPayRequest;
import com.hjq.base.action.AnimAction;

import java.util.Timer;
import java.util.TimerTask;

// 支付结果弹出框
public final  class PayResultDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {
        // 布局控件
        private final LinearLayout failLayout;
        private final AppCompatTextView failTime;
        private final AppCompatTextView failBuyButton;
        private final AppCompatTextView failTips;
        private final AppCompatTextView failPrice;

        private final LinearLayout successLayout;
        private final AppCompatTextView successPayType;
        private final AppCompatTextView successResult;
        private final AppCompatTextView successConfirm;

        /**
         * Sent as the VIP package id in every purchase request.
         */
        private int resId;//商品id
        /**
         * 0 means Alipay and 1 means WeChat. Any other value sends no request, but the buy click
         * still closes the dialog.
         */
        private int payWay;// 支付方式
        /**
         * When true, an Alipay buy click signs a renewal agreement instead of placing a one-off
         * order.
         */
        private boolean autoRenew = false;//是否自动续费
        private boolean countdownEnabled = true;
        /**
         * Countdown state changed by countDown and shown by countDownText. Hours are counted but
         * never displayed.
         */
        private long hours=0,minutes=0,seconds=0;
        private String packageName;// 商品名
        private Timer timer;
        private TimerTask timerTask;
        private boolean dismissOnTimeout = true;
        private Integer count ;
        /**
         * Called first in dismiss(), with the underlying dialog.
         */
        private OnDismissListener dismissListener;  // 关闭回调

        public Builder setDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Each message with what equal to 1 removes one second, then redraws the text.
                    countDown();

                    failTime.setText( countDownText());

                    // At 00:00 the timer is stopped and the dialog closes itself through dismiss().
                    if (seconds == 0 && hours == 0&&minutes == 0) {
                        timer.cancel();
                        timerTask.cancel();
                        dismiss();
                    }
                }
            }
        };
        /**
         * Pads minutes and seconds to two digits. For example, 5 minutes and 7 seconds gives
         * "05分07秒".
         */
        private CharSequence countDownText() {
            return new StringBuilder()
                    .append(minutes < 10 ? "0" : "").append(minutes).append("分")
                    .append(seconds >= 10 ? "" : "0").append(seconds).append("秒")
                    .toString();}
        /**
         * Views are looked up once. Only failBuyButton and successConfirm are routed to onClick.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.pay_result_dialog);
            setAnimStyle(AnimAction.ANIM_SCALE);
            setGravity(Gravity.CENTER);

            // 布局控件
            failLayout=findViewById(R.id.ll_pay_fail_dialog);
            failTime=findViewById(R.id.tv_pay_fail_time);
            failBuyButton=findViewById(R.id.iv_pay_fail_buy);
            failTips=findViewById(R.id.tv_pay_fail_tips);
            failPrice=findViewById(R.id.tv_pay_fail_price);

            successLayout=findViewById(R.id.ll_pay_success_dialog);
            successPayType =findViewById(R.id.tv_pay_success_pay_type);
            successResult =findViewById(R.id.tv_pay_result_success);
            successConfirm=findViewById(R.id.iv_pay_success_confirm);

            setOnClickListener(failBuyButton, successConfirm);
        }

        /**
         * Static accessor for the callbacks. It returns null until a setter has stored a name.
         */
        public static String getPackageName(Builder builder) {
            return builder.packageName;
        }

        /**
         * Borrows like a clock. For example, 1:00:00 becomes 0:59:59. Going below 0:00:00 clamps
         * all three fields to zero.
         */
        private void countDown() {
            seconds -= 1;
            if (seconds < 0) {
                minutes -= 1;
                seconds = 59;
                if (minutes < 0) {
                    minutes = 59;
                    hours -= 1;
                    if (hours < 0) {
                        hours = 0;seconds = 0;minutes = 0;
                    }
                }
            }
        }

        /**
         * pkgName must not be null because toString is called on it. autoRenew is left unchanged,
         * so with a new Builder the buy click takes the one-off order path. Each call reports an
         * "order" effect point.
         */
        public Builder setFailPayInfo( CharSequence price,CharSequence pkgName,int wayInt,int id ){
            payWay=wayInt;
            resId=id;
            packageName=pkgName.toString();
            failPrice.setText( price);
            failTips.setText(pkgName+ "仅需");
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            // 上报
            OpenInstall.reportEffectPoint("order", 1);
            return this;
        }
        /**
         * Same as setFailPayInfo, but without the "仅需" suffix or the report. If isAuto is true and
         * wayInt is 1, the buy click sends nothing.
         */
        public Builder setRenewInfo( CharSequence price,CharSequence pkgName,int wayInt,int id ,boolean isAuto){
            payWay=wayInt;
            resId=id;
            packageName=pkgName.toString();
            autoRenew=isAuto;
            failPrice.setText( price);
            failTips.setText(pkgName);
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            return this;
        }
        // 开始倒计时
        private void startCountdown(long hour, long minute, long second) {
            // hour, minute and second set the starting value, for example 0, 15, 0 for a 15:00
            // countdown.
            timer = new Timer();
            hours = hour;
            minutes = minute;
            seconds = second;
            scheduleTimer();
        }
        private void scheduleTimer() {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // With a delay of 0 the first tick comes at once, then one every 1000 ms on the
            // Timer's thread.
            timer.schedule(timerTask, 0, 1000);
        }

        /**
         * Sets only the text, not the pane visibility. Each call reports both the "purchase" and
         * "pay" effect points.
         */
        public Builder setSuccessText(CharSequence text) {
            successResult.setText(text);
            // 统计
            OpenInstall.reportEffectPoint("purchase", 1);
            OpenInstall.reportEffectPoint("pay",1);
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // The context must be both a LifecycleOwner and an OnHttpListener for the casts below. Results
            // arrive after this dialog has been closed, so the callbacks use the Builder only for
            // its context, activity and product name.
            if (view == failBuyButton) {
                // 续费
                if (autoRenew){
                    if (payWay==0){ // 支付宝支付
                        // Platform type 2 with the agreement-sign request starts the Alipay
                        // renewal flow handled by DeductSignCallback.
                        EasyHttp.post((LifecycleOwner) getContext()).api(new VipAgreementSignRequest().setResVipPackageId(resId).setPayPlatformType(2)).request(new DeductSignCallback(Builder.this, (OnHttpListener) getContext()));
                    }
                }else {
                    // 非续费
                    if (payWay==0){ // 直接走支付宝支付流程
                        // Both one-off flows send the same order request; only the callback
                        // decides between Alipay and WeChat.
                        EasyHttp.post((LifecycleOwner) getContext()).api(new VipPrepaidPayRequest().setResVipPackageId(resId)).request(new ProductPayCallback(Builder.this, (OnHttpListener) getContext()));
                    }else if(payWay==1){// 微信下单流程
                        EasyHttp.post((LifecycleOwner) getContext()).api(new VipPrepaidPayRequest().setResVipPackageId(resId)).request(new OrderPayCallback(Builder.this, (OnHttpListener) getContext()));
                    }
                }
                // Runs right after sending, before any reply, whatever the pay way.
                Builder.this.dismiss();
            } else if (view == successConfirm) {
                // 带参跳转至设置页面
                Intent intent = new Intent(getContext(), HomeActivity.class);//带参跳转
                intent.putExtra("goSettingPageFlag", true);
                // Reads the enableAdvancedMode cache flag with a default of false.
                if (CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false))// 高级模式下不在最近任务中显示
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);

                // The token check runs after the dialog closes, with the builder's activity.
                Builder.this.dismiss();
                // 校验登录凭证
                UserInfoUtils.checkToken(getActivity());
            }
        }

        @Override
        public void dismiss() {
            // The listener runs before the handler is cleared, so it sees the dialog still open.
            if (dismissListener!=null)
                dismissListener.onDismiss(getDialog());
            // Passing null removes every pending tick, so a queued message can no longer count
            // down or call dismiss after closing.
            handler.removeCallbacksAndMessages(null);
            timerTask=null;timer=null;
            getDialog().dismiss();
            super.dismiss();
        }
    }

    /**
     * Set through setDismissListener and called at the start of dismiss().
     */
    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);

    }
}

/*
 * Builds a centered upsell dialog, using the iOS-style animation, with several alternative content
 * panels and a close icon. Each panel's confirm button opens VipCenterActivity. Callers choose the
 * panel with one of the show or set methods before showing, and an optional ToPayListener hears
 * close, confirm and dismiss. Every path out through onClick ends in the overridden dismiss, so
 * onDismiss follows onClose or onConfirm.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.VipCenterActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import com.hjq.base.action.AnimAction;

public final class VipDialogs {

    /**
     * 到付款弹窗
     */
    public static final class ToPayDialog extends BaseDialog.Builder<ToPayDialog> {

        public ToPayDialog(Context context) {
            super(context);
            setContentView(R.layout.topay_dialog);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            // Views are looked up once here; the fields are final, and onClick compares the
            // clicked view to them by identity.
            closeIcon = findViewById(R.id.iv_to_pay_close);
            answerUnlockLayout = findViewById(R.id.ll_not_vip_answer_unlock_dialog);
            timeLimitLayout = findViewById(R.id.ll_not_vip_time_limit_dialog);
            advancedModeLayout = findViewById(R.id.ll_not_vip_advanced_mode_dialog);
            answerUnlockConfirm = findViewById(R.id.iv_not_vip_answer_unlock_confirm);
            timeLimitConfirm = findViewById(R.id.iv_not_vip_time_limit_confirm);
            advancedModeConfirm = findViewById(R.id.iv_not_vip_advanced_mode_confirm);
            canUseAppLayout = findViewById(R.id.ll_not_vip_can_use_app_dialog);
            canUseAppConfirm = findViewById(R.id.iv_not_vip_can_use_app_confirm);
            trialEndLayout = findViewById(R.id.ll_not_vip_trial_end_dialog);
            trialEndConfirm = findViewById(R.id.iv_not_vip_trial_end_confirm);
            // All confirm buttons open the same VIP screen. Only the close icon behaves
            // differently.
            setOnClickListener(closeIcon, timeLimitConfirm, answerUnlockConfirm, advancedModeConfirm, canUseAppConfirm, trialEndConfirm);
        }

        /**
         * Optional; every callback is null-checked, so leaving it unset only silences the
         * callbacks.
         */
        public ToPayDialog setListener(ToPayListener listener){
            this.listener = listener;
            return this;
        }

        /**
         * Each show method leaves exactly one of the content layouts visible. The constructor
         * sets no visibility, so until one of these is called the layout file decides what shows
         * (the trial-end layout starts hidden).
         */
        public ToPayDialog showTimeLimit(){
            answerUnlockLayout.setVisibility(View.GONE);
            advancedModeLayout.setVisibility(View.GONE);
            canUseAppLayout.setVisibility(View.GONE);
            timeLimitLayout.setVisibility(View.VISIBLE);
            return this;
        }

        public ToPayDialog showAnswerUnlock(){
            timeLimitLayout.setVisibility(View.GONE);
            advancedModeLayout.setVisibility(View.GONE);
            canUseAppLayout.setVisibility(View.GONE);
            answerUnlockLayout.setVisibility(View.VISIBLE);
            return this;
        }

        public ToPayDialog showAdvancedMode(){
            timeLimitLayout.setVisibility(View.GONE);
            answerUnlockLayout.setVisibility(View.GONE);
            canUseAppLayout.setVisibility(View.GONE);
            advancedModeLayout.setVisibility(View.VISIBLE);
            return this;
        }

        /** The free trial is used up (a lock was started more often than the trial allows). */
        public ToPayDialog setTrialEndMode(){
            answerUnlockLayout.setVisibility(View.GONE);
            advancedModeLayout.setVisibility(View.GONE);
            timeLimitLayout.setVisibility(View.GONE);
            canUseAppLayout.setVisibility(View.GONE);
            trialEndLayout.setVisibility(View.VISIBLE);
            return this;
        }

        public ToPayDialog showCanUseApp(){
            answerUnlockLayout.setVisibility(View.GONE);
            advancedModeLayout.setVisibility(View.GONE);
            timeLimitLayout.setVisibility(View.GONE);
            canUseAppLayout.setVisibility(View.VISIBLE);
            return this;
        }

        @Override
        public void onClick(View view) {
            // Close reports onClose first, then dismiss adds onDismiss.
            if(view == closeIcon) {
                if (listener != null) {
                    listener.onClose(getDialog());
                }
                dismiss();
            }else if(view == answerUnlockConfirm){
                // When the cached enableAdvancedMode flag is true (false if it was never stored),
                // the VIP screen is kept out of the recent-tasks list.
                Intent intent = new Intent(getContext(), VipCenterActivity.class);
                if(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                // Order: the VIP screen starts, then onConfirm, then dismiss and with it
                // onDismiss.
                startActivity(intent);
                if (listener != null) {
                    listener.onConfirm(getDialog());
                }
                dismiss();
            }else if(view == timeLimitConfirm){
                Intent intent = new Intent(getContext(), VipCenterActivity.class);
                if(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                if (listener != null) {
                    listener.onConfirm(getDialog());
                }
                dismiss();
            }else if(view == advancedModeConfirm){
                Intent intent = new Intent(getContext(), VipCenterActivity.class);
                if(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                if (listener != null) {
                    listener.onConfirm(getDialog());
                }
                dismiss();
            }else if(view == canUseAppConfirm || view == trialEndConfirm){
                Intent intent = new Intent(getContext(), VipCenterActivity.class);
                if(CacheToolsUtil.getInstance().getBoolean("enableAdvancedMode",false)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
                startActivity(intent);
                if (listener != null) {
                    listener.onConfirm(getDialog());
                }
                dismiss();
            }
        }

        @Override
        public void dismiss() {
            // Runs the base dismissal before notifying, so onDismiss sees a dialog that is already
            // being dismissed.
            super.dismiss();
            if (listener != null) {
                listener.onDismiss(getDialog());
            }
        }

        /**
         * Null until setListener is called.
         */
        private ToPayListener listener;
        /**
         * The close icon is the only clickable view that does not open the VIP screen.
         */
        private final AppCompatImageView closeIcon;
        private final LinearLayout timeLimitLayout;
        private final LinearLayout advancedModeLayout;
        private final LinearLayout answerUnlockLayout;
        private final AppCompatImageView timeLimitConfirm;
        private final AppCompatImageView answerUnlockConfirm;
        private final AppCompatImageView advancedModeConfirm;
        private final LinearLayout canUseAppLayout;
        private final AppCompatImageView canUseAppConfirm;
        /**
         * Trial-end panel and button; in this class, only setTrialEndMode makes this panel
         * visible.
         */
        private final LinearLayout trialEndLayout;
        private final AppCompatImageView trialEndConfirm;
    }


    /**
     * All three methods are abstract, so an implementer must supply each; one click brings onClose
     * or onConfirm, then onDismiss.
     */
    public interface ToPayListener {

        /**
         * Called only from the close icon, before dismissal.
         */
        void onClose(BaseDialog dialog);

        /**
         * Called after the VIP screen has been started, before dismissal.
         */
        void onConfirm(BaseDialog dialog);

        /**
         * Called from the overridden dismiss after the base dismissal, also when other code calls
         * dismiss directly.
         */
        void onDismiss(BaseDialog dialog);
    }
}

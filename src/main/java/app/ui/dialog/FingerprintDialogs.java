/*
 * Builds a centered confirmation dialog, with an iOS-style animation, that offers to turn on
 * fingerprint unlock. Tapping confirm registers a result callback on FingerprintActivity, launches
 * that activity and then closes the dialog. On a successful result the callback shows a toast and
 * stores true under the "useFingerprint" cache key. Tapping cancel only closes the dialog. Every
 * close, from either button, runs the overridden dismiss, which then hands the dialog to the
 * confirm listener if one is set.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.base.action.AnimAction;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.view.SmartTextView;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.ui.activity.FingerprintActivity;
import com.xq.shoujisuo.utils.CacheToolsUtil;

/**
 * 开启指纹解锁弹窗
 */
public class FingerprintDialogs {

    public static final class SetFingerprintDialog extends BaseDialog.Builder<SetFingerprintDialog> {

        private OnConfirmListener listener;
        private AppCompatTextView confirmView;
        private SmartTextView cancelView;

        public SetFingerprintDialog(Context context) {
            super(context);

            setContentView(R.layout.setting_fingerprint_dialog);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            confirmView = findViewById(R.id.tv_fingerprint_confirm);
            cancelView = findViewById(R.id.tv_fingerprint_cancel);
            // Routes taps on both views to onClick below, where they are told apart by reference.
            setOnClickListener(cancelView, confirmView);
        }

        public SetFingerprintDialog setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The base dismissal runs first and the listener is told afterwards, so onConfirm fires on
         * any dismissal, after either confirm or cancel.
         */
        @Override
        public void dismiss(){
            super.dismiss();
            if (this.listener != null) {
                listener.onConfirm(getDialog());
            }
        }

        @Override
        public void onClick(View v) {
            if (v == confirmView){
                // The callback is registered before the activity is started, so it is in place
                // when the activity begins; only onSuccess changes stored state.
                FingerprintActivity.setCallback(new FingerprintActivity.FingerprintCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show("已开启指纹解锁");
                        CacheToolsUtil.getInstance().putBoolean("useFingerprint", true);
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show("指纹认证失败，请重试");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.show("指纹传感器暂时不可用");
                    }

                    @Override
                    public void onCancelled() {
                        ToastUtils.show("指纹传感器暂时不可用");
                    }
                });

                Intent intent = new Intent(getActivity(), FingerprintActivity.class);
                // CLEAR_TOP clears any activities above an existing instance of this activity, and
                // EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getActivity().startActivity(intent);
                dismiss();
            } else if (v == cancelView) {
                dismiss();
            }

        }

        public interface OnConfirmListener {
            void onConfirm(BaseDialog dialog);
        }
    }
}

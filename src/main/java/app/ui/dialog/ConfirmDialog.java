/*
 * Shows the auto-renewal price notice and, on confirm, starts signing the package's renewal
 * agreement. setPayInfo must run before the dialog is confirmed: it stores the package id and
 * prepares the PayResultDialog builder that the sign callback receives. The request and its
 * callback both use the dialog's context, so that context has to be a LifecycleOwner and an
 * OnHttpListener, or the casts fail.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.xq.shoujisuo.R;

import app.net.request.VipAgreementSignRequest;

/**
 * 自动续费确认对话框
 */
public final class ConfirmDialog {

    public static final class ConfirmDialogBuilder extends CommonDialog.Builder<ConfirmDialogBuilder> {

        private ConfirmDialogListener listener;
        private int packageId;
        /** The offer that DeductSignCallback takes its activity and package name from. */
        private PayResultDialog.Builder renewBuilder;

        public ConfirmDialogBuilder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);
            setTitle(R.string.tips);
        }

        /**
         * Shows the package's first and renewal prices; title is the package's name with "仅需".
         * Confirming signs the package's auto-renewal agreement through Alipay.
         */
        public ConfirmDialogBuilder setPayInfo(int packageId, int payType, String firstPrice, String newPrice, String title) {
            this.packageId = packageId;
            renewBuilder = new PayResultDialog.Builder(getContext()).setRenewInfo(firstPrice, title, payType, packageId, true);
            // For example, title "月卡仅需", firstPrice "9.9" and newPrice "19.9" give
            // "月卡仅需9.9元，到期后自动续费19.9元，可随时取消".
            return setText(R.id.tv_message_message, title + firstPrice + "元，到期后自动续费" + newPrice + "元，可随时取消");
        }

        public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            autoDismiss();
            // With no listener set, the dialog only closes and no sign request is sent either.
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                listener.onConfirm();
                // The listener hears of the confirm before the request goes out; the platform type
                // here is 2 whatever payType was given.
                EasyHttp.post((LifecycleOwner) getContext()).api(new VipAgreementSignRequest().setResVipPackageId(packageId).setPayPlatformType(2))
                        .request(new DeductSignCallback(renewBuilder, (OnHttpListener) getContext()));
            } else {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface ConfirmDialogListener {

        void onConfirm();

        void onCancel(BaseDialog dialog);
    }
}

package app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 自动续费确认对话框
 */
public final class ConfirmDialog {

    public static final class ConfirmDialogBuilder extends CommonDialog.Builder<ConfirmDialogBuilder> {

        private ConfirmDialogListener listener;

        public ConfirmDialogBuilder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);
            setTitle(R.string.tips);
        }

        /** Shows the package's first and renewal prices; title is the package's name with "仅需". */
        public ConfirmDialogBuilder setPayInfo(int packageId, int payType, String firstPrice, String newPrice, String title) {
            return setText(R.id.tv_message_message, title + firstPrice + "元，到期后自动续费" + newPrice + "元，可随时取消");
        }

        public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            autoDismiss();
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                listener.onConfirm();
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

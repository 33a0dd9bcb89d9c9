package app.lock.core.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.CommonDialog;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 取消自动续费对话框：先问是否取消该套餐的自动续费；单按钮时告知已取消
 */
public final class CancelRenewDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final String name;
        private final TextView messageView;
        private Listener listener;

        public Builder(Context context, String name) {
            super(context);
            setCustomView(R.layout.cancel_renew_dialog);
            setTitle(R.string.renew_cancel_title);
            this.name = name;
            messageView = findViewById(R.id.tv_cancel_renew_message);
            messageView.setText(getContext().getString(R.string.renew_cancel_ask, name));
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** The notice that the renewal was cancelled: no question, only the confirm button. */
        public Builder setSingleButton() {
            messageView.setText(getContext().getString(R.string.renew_cancel_done, name));
            return setCancel("");
        }

        /** Either button closes the dialog, then the listener hears which one it was. */
        @Override
        public void onClick(View view) {
            autoDismiss();
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                listener.onConfirm(getDialog());
            } else {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface Listener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }
}

/*
 * Puts a single message text into the common dialog frame and reports to an OnListener which
 * button closed it.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 消息对话框
 */
public final class MessageDialog {

    /**
     * This builder is not final because CancelRenewDialog and DeleteConfirmDialog extend it. It
     * fixes the generic type to itself, so the inherited setters in those subclasses return
     * MessageDialog.Builder.
     */
    public static class Builder extends CommonDialog.Builder<Builder> {

        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.message_dialog);
        }

        public Builder setMessage(CharSequence text) {
            return setText(R.id.tv_message_message, text);
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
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

    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        /**
         * The default does nothing, so listeners that only care about confirm need not implement
         * it.
         */
        default void onCancel(BaseDialog dialog) {}
    }
}

/*
 * Shows a text field in the common dialog frame. On confirm it hands the typed text to an
 * OnConfirmListener; cancel reports only the dialog. Both buttons dismiss before the listener
 * runs, and with no listener set a click just closes the dialog.
 */
package com.app.base.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog.CommonDialog;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 输入确认对话框：输入确认文字后点确定，文字交给监听器（注销账号）
 */
public final class ConfirmDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final EditText inputView;
        private OnConfirmListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.input_confirm_dialog);
            // The field is looked up right after setCustomView, because it exists only once its
            // layout is inflated into the frame.
            inputView = findViewById(R.id.et_confirm_input);
        }

        public Builder setHint(int id) {
            inputView.setHint(id);
            return this;
        }

        public Builder setListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /** Either button closes the dialog; confirm hands on the typed text. */
        @Override
        public void onClick(View view) {
            autoDismiss();
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.tv_ui_confirm) {
                // The text is read after dismiss and may be empty, since nothing here checks it.
                listener.onConfirm(getDialog(), inputView.getText().toString());
            } else {
                listener.onCancel(getDialog());
            }
        }
    }

    public interface OnConfirmListener {

        void onConfirm(BaseDialog dialog, String content);

        void onCancel(BaseDialog dialog);
    }
}

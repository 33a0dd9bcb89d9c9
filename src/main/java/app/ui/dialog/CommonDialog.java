/*
 * Provides the shared dialog frame that the other dialogs' builders extend. The constructor sets
 * the frame layout and routes both buttons to onClick. Each setter writes into the frame's views
 * and returns the builder typed as the subclass, so calls chain without casts.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 通用对话框框架：标题、自定义内容、取消和确定按钮
 */
public final class CommonDialog {

    /**
     * The frame's cancel and confirm buttons (tv_ui_cancel, tv_ui_confirm) report to
     * {@link #onClick(View)}, which each dialog overrides.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_dialog);
            setOnClickListener(R.id.tv_ui_confirm, R.id.tv_ui_cancel);
        }

        public B setCustomView(int id) {
            // The custom layout is attached into the frame's container, so its views can be found
            // through findViewById right after this call.
            LayoutInflater.from(getContext()).inflate(id, (ViewGroup) findViewById(R.id.ll_ui_container), true);
            return (B) this;
        }

        public B setTitle(int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            return setText(R.id.tv_ui_title, text);
        }

        public B setConfirm(int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            return setText(R.id.tv_ui_confirm, text);
        }

        public B setCancel(int id) {
            return setCancel(getString(id));
        }

        /** No text hides the cancel button. */
        public B setCancel(CharSequence text) {
            // Visibility is set before the text, so setCancel("") hides the button and any
            // non-empty text shows it again.
            findViewById(R.id.tv_ui_cancel).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return setText(R.id.tv_ui_cancel, text);
        }

        public void autoDismiss() {
            dismiss();
        }
    }
}

/*
 * Builds the cancel-auto-renewal dialog on top of MessageDialog. The constructor sets the title
 * and a question made with the package name. setSingleButton reuses the kept name to swap in the
 * done notice.
 */
package app.lock.core.ui.dialog;

import android.content.Context;

import app.ui.dialog.MessageDialog;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * 取消自动续费对话框：先问是否取消该套餐的自动续费；单按钮时告知已取消
 */
public final class CancelRenewDialog {

    public static final class Builder extends MessageDialog.Builder {

        private final String name;

        public Builder(Context context, String name) {
            super(context);
            setTitle(R.string.renew_cancel_title);
            this.name = name;
            setMessage(getContext().getString(R.string.renew_cancel_ask, name));
        }

        /** The notice that the renewal was cancelled: no question, only the confirm button. */
        public Builder setSingleButton() {
            setMessage(getContext().getString(R.string.renew_cancel_done, name));
            // An empty text hides the cancel button in CommonDialog, so only confirm is left.
            setCancel("");
            return this;
        }
    }

    public interface Listener extends MessageDialog.OnListener {

        @Override
        void onCancel(BaseDialog dialog);
    }
}

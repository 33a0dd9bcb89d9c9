/*
 * Presets a message dialog with the tips title and the time-range delete warning.
 * setOnConfirmListener only forwards to setListener, but it returns this builder's own type for
 * chaining.
 */
package app.ui.dialog;

import android.content.Context;

import com.xq.shoujisuo.R;

/**
 * 删除确认对话框
 */
public final class DeleteConfirmDialog {

    public static final class Builder extends MessageDialog.Builder {

        public Builder(Context context) {
            super(context);
            setTitle(R.string.tips);
            setMessage(getString(R.string.time_range_delete_tips));
        }

        public Builder setOnConfirmListener(MessageDialog.OnListener listener) {
            setListener(listener);
            return this;
        }
    }
}

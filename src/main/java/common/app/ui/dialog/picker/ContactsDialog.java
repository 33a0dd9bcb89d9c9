/*
 * A dialog builder that fills its input with the stored contact number. On confirm it trims the
 * entry, saves it only when it is non-empty and passes it on. Cancel only closes the dialog.
 */
package common.app.ui.dialog.picker;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

/**
 * Asks for the kid launcher's contact number, which its call button dials. Confirming stores a
 * non-empty number under {@code kidLauncherContactsNumber} and hands it to the listener.
 */
public final class ContactsDialog {

    public interface OnNumberListener {

        void onNumber(String number);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final OnNumberListener listener;
        private final EditText numberInput;

        public Builder(Context context, OnNumberListener listener) {
            super(context);
            this.listener = listener;
            setContentView(R.layout.contacts_dialog);
            numberInput = findViewById(R.id.et_contacts_number);
            // The "" default leaves the field empty when no number has been stored yet.
            numberInput.setText(CacheToolsUtil.getInstance().getString("kidLauncherContactsNumber", ""));
            setOnClickListener(R.id.tv_picker_cancel, R.id.tv_picker_confirm);
        }

        @Override
        public void onClick(View view) {
            // Dismissing first means either button closes the dialog, whatever happens after.
            dismiss();
            if (view.getId() == R.id.tv_picker_confirm) {
                String number = numberInput.getText().toString().trim();
                // An empty entry keeps the stored number as it was, but the listener is still
                // called with the empty string; for example, "  " trims to "", nothing is saved,
                // and onNumber receives "".
                if (!number.isEmpty()) {
                    CacheToolsUtil.getInstance().putString("kidLauncherContactsNumber", number);
                }
                listener.onNumber(number);
            }
        }
    }
}

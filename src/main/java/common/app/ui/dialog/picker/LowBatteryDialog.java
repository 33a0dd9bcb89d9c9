/*
 * A dialog builder whose number picker shows ten labels, where picker index i stands for (i + 1) *
 * 5 percent. The constructor turns the given level into an index. Confirm turns the chosen index
 * back into a percent, saves it and calls the listener.
 */
package common.app.ui.dialog.picker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;

/**
 * Picks the battery level, from 5% to 50% in steps of 5, at which the kid launcher locks.
 * Confirming stores it under {@code kidLauncherLowBattery} and tells the listener.
 */
public final class LowBatteryDialog {

    public interface OnSavedListener {

        void onSaved();
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private static final int STEP = 5;

        private final OnSavedListener listener;
        private final NumberPicker levelPicker;

        public Builder(Context context, int level, OnSavedListener listener) {
            super(context);
            this.listener = listener;
            setContentView(R.layout.low_battery_dialog);
            levelPicker = findViewById(R.id.np_low_battery_level);
            // Ten labels: index 0 is "5%" and index 9 is "50%".
            String[] levels = new String[10];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (i + 1) * STEP + "%";
            }
            levelPicker.setMinValue(0);
            levelPicker.setMaxValue(levels.length - 1);
            levelPicker.setDisplayedValues(levels);
            // level / 5 - 1 is the index, clamped to 0..9. A level of 20 gives 3 ("20%"), and so
            // does 23 through integer division. Levels of 0 or 3 clamp to 0, and 80 clamps to 9.
            levelPicker.setValue(Math.max(0, Math.min(levels.length - 1, level / STEP - 1)));
            setOnClickListener(R.id.tv_picker_cancel, R.id.tv_picker_confirm);
        }

        @Override
        public void onClick(View view) {
            dismiss();
            if (view.getId() == R.id.tv_picker_confirm) {
                // The index is turned back into a percent, so index 3 stores 20.
                CacheToolsUtil.getInstance().putInt("kidLauncherLowBattery", (levelPicker.getValue() + 1) * STEP);
                listener.onSaved();
            }
        }
    }
}

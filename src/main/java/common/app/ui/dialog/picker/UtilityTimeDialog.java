/*
 * A dialog builder with an hour picker from 0 to 23 and a minute picker whose values are indexes
 * into labels spaced minuteStep apart. setHour, setMinute and setListener chain after
 * construction. Either button closes the dialog, and confirm turns the minute index back into
 * minutes before calling the listener.
 */
package common.app.ui.dialog.picker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;

/**
 * Picks a span of hours and minutes, as the kid launcher's usable time. Minutes go from 0 to 59,
 * or in steps of 5 when built with {@code fiveMinuteSteps}; the listener gets hours and minutes.
 */
public final class UtilityTimeDialog {

    public interface OnTimeSetListener {

        void onTimeSet(BaseDialog dialog, int hour, int minute);
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final int minuteStep;
        private final NumberPicker hourPicker;
        private final NumberPicker minutePicker;
        private OnTimeSetListener listener;

        public Builder(Context context, boolean fiveMinuteSteps) {
            super(context);
            // minuteStep is the only link between minute indexes and minutes; the labels,
            // setMinute and onClick all use it.
            minuteStep = fiveMinuteSteps ? 5 : 1;
            setContentView(R.layout.utility_time_dialog);
            hourPicker = findViewById(R.id.np_utility_hour);
            minutePicker = findViewById(R.id.np_utility_minute);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            // A step of 5 gives 60 / 5 = 12 labels, "0" to "55"; a step of 1 gives sixty labels,
            // "0" to "59".
            String[] minutes = new String[60 / minuteStep];
            for (int i = 0; i < minutes.length; i++) {
                minutes[i] = String.valueOf(i * minuteStep);
            }
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(minutes.length - 1);
            minutePicker.setDisplayedValues(minutes);
            setOnClickListener(R.id.tv_picker_cancel, R.id.tv_picker_confirm);
        }

        public Builder setHour(int hour) {
            // Hours need no conversion because the picker's range 0..23 is the hours themselves.
            hourPicker.setValue(hour);
            return this;
        }

        public Builder setMinute(int minute) {
            // Minutes become an index by integer division. With a step of 5, 37 becomes index 7,
            // which reads back as 35. With a step of 1, the index is the minute.
            minutePicker.setValue(minute / minuteStep);
            return this;
        }

        public Builder setListener(OnTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            dismiss();
            // Without a listener, confirm only closes the dialog.
            if (view.getId() == R.id.tv_picker_confirm && listener != null) {
                // The index is turned back into minutes, so index 7 with a step of 5 reports 35.
                listener.onTimeSet(getDialog(), hourPicker.getValue(), minutePicker.getValue() * minuteStep);
            }
        }
    }
}

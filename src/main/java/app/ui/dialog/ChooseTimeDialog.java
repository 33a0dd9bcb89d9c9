/*
 * Builds a dialog in which the user picks a start and an end time of day on scrolling hour and
 * minute wheels. The constructor fills the wheel data, attaches adapters and picker layout
 * managers, scrolls every wheel to the current time and schedules run. run keeps the start wheels
 * following the clock once a second while they still show now and are not being scrolled. The
 * setters scroll wheels to given values and clamp out-of-range input, and setTimeRange splits a
 * time string into calls to them. On confirm, the wheels' picked positions go to the listener only
 * when the start is strictly earlier than the end, and cancel dismisses and then notifies the
 * listener.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.manager.PickerLayoutManager;
import com.xq.shoujisuo.ui.adapter.PickerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选时时间操作对话框
 */
public final class ChooseTimeDialog {

    /**
     * Adds the time layout to the common dialog builder and implements Runnable so it can post
     * itself for the once-a-second clock tick.
     */
    public static final class ChooseTimeBuilder
            extends CommonDialog.Builder<ChooseTimeBuilder> implements Runnable {

        /**
         * Wheels and labels from the custom layout, looked up once in the constructor; start
         * fields carry no prefix, end fields carry "end".
         */
        private final RecyclerView hourList;
        private final RecyclerView minuteList;
        private final AppCompatTextView hourText;
        private final AppCompatTextView minuteText;
        private final RecyclerView endHourList;
        private final RecyclerView endMinuteList;
        private final AppCompatTextView endHourText;
        private final AppCompatTextView endMinuteText;

        /**
         * One adapter per wheel; start and end adapters receive the same hour, minute and second
         * lists.
         */
        private final PickerAdapter startHourAdapter;
        private final PickerAdapter startMinuteAdapter;
        private final PickerAdapter startSecondAdapter;

        private final PickerAdapter endHourAdapter;
        private final PickerAdapter endMinuteAdapter;
        private final PickerAdapter endSecondAdapter;

        /**
         * Each manager reports the row it has settled on through getPickedPosition, which both the
         * confirm check and run read as the chosen value.
         */
        private final PickerLayoutManager startHourLayoutManager;
        private final PickerLayoutManager startMinuteLayoutManager;
        private final PickerLayoutManager startSecondLayoutManager;

        private final PickerLayoutManager endHourLayoutManager;
        private final PickerLayoutManager endMinuteLayoutManager;
        private final PickerLayoutManager endSecondLayoutManager;

        /**
         * Stays null until setListener; while null, confirm does nothing and cancel only
         * dismisses.
         */
        private OnTimeSelectedListener listener;
        /**
         * Minutes per minute-wheel row, used to turn a minute into a row and back; 1 until
         * setMinuteStep changes it.
         */
        private int minuteStep = 1;

        public ChooseTimeBuilder(Context context) {
            super(context);

            // The custom view has to be set before the findViewById calls below, since they look
            // up ids inside it.
            setCustomView(R.layout.choose_time_dialog);
            setTitle(R.string.time_title);

            hourList = findViewById(R.id.rv_start_time_hour);
            minuteList = findViewById(R.id.rv_start_time_minute);
            hourText = findViewById(R.id.tv_start_hour_text);
            minuteText = findViewById(R.id.tv_start_min_text);
            endHourList = findViewById(R.id.rv_end_time_hour);
            endMinuteList = findViewById(R.id.rv_end_time_minute);
            endHourText = findViewById(R.id.tv_end_hour_text);
            endMinuteText = findViewById(R.id.tv_end_min_text);

            startHourAdapter = new PickerAdapter(context);
            startMinuteAdapter = new PickerAdapter(context);
            startSecondAdapter = new PickerAdapter(context);

            endHourAdapter = new PickerAdapter(context);
            endMinuteAdapter = new PickerAdapter(context);
            endSecondAdapter = new PickerAdapter(context);

            // Two-digit labels "00" to "23", so each row index equals its hour, which lets setters
            // scroll to the hour itself.
            final ArrayList<String> hours = new ArrayList<>(24);
            for (int i = 0; i <= 23; i++) {
                final StringBuilder sb = new StringBuilder();
                if (i < 10) {
                    sb.append("0");
                }
                hours.add(sb.append(i).toString());
            }

            // "00" to "59" with index equal to minute; setMinuteStep can replace this list later.
            final ArrayList<String> minutes = new ArrayList<>(60);
            for (int i = 0; i <= 59; i++) {
                final StringBuilder sb = new StringBuilder();
                if (i < 10) {
                    sb.append("0");
                }
                minutes.add(sb.append(i).toString());
            }

            final ArrayList<String> seconds = new ArrayList<>(60);
            for (int i = 0; i <= 59; i++) {
                final StringBuilder sb = new StringBuilder();
                if (i < 10) {
                    sb.append("0");
                }
                // Second labels get a space and the localized seconds word appended, for example
                // "07 " plus that word.
                seconds.add(sb.append(i).append(" ").append(getString(R.string.common_second)).toString());
            }

            startHourAdapter.setData(hours);
            startMinuteAdapter.setData(minutes);
            startSecondAdapter.setData(seconds);

            endHourAdapter.setData(hours);
            endMinuteAdapter.setData(minutes);
            endSecondAdapter.setData(seconds);

            startHourLayoutManager = new PickerLayoutManager.Builder(context).build();

            startMinuteLayoutManager = new PickerLayoutManager.Builder(context).build();

            startSecondLayoutManager = new PickerLayoutManager.Builder(context).build();

            endHourLayoutManager = new PickerLayoutManager.Builder(context).build();

            endMinuteLayoutManager = new PickerLayoutManager.Builder(context).build();

            endSecondLayoutManager = new PickerLayoutManager.Builder(context).build();

            hourList.setLayoutManager(startHourLayoutManager);
            minuteList.setLayoutManager(startMinuteLayoutManager);
            endHourList.setLayoutManager(endHourLayoutManager);
            endMinuteList.setLayoutManager(endMinuteLayoutManager);

            hourList.setAdapter(startHourAdapter);
            minuteList.setAdapter(startMinuteAdapter);
            endHourList.setAdapter(endHourAdapter);
            endMinuteList.setAdapter(endMinuteAdapter);

            // Start and end both open on the same current time, so confirming without moving
            // anything fails the start-before-end check.
            final Calendar calendar = Calendar.getInstance();

            setStartHour(calendar.get(Calendar.HOUR_OF_DAY));
            setStartMinute(calendar.get(Calendar.MINUTE));
            setStartSecond(calendar.get(Calendar.SECOND));

            setEndHour(calendar.get(Calendar.HOUR_OF_DAY));
            setEndMinute(calendar.get(Calendar.MINUTE));
            setEndSecond(calendar.get(Calendar.SECOND));

            // Begins the tick handled by run; the tick continues only as long as run posts itself
            // again.
            postDelayed(this, 1000);
        }

        public ChooseTimeBuilder setStartHour(int hour) {
            // 24 wraps to 0 and negatives become 0; anything else above the last row clamps to it,
            // so 30 gives row 23.
            if (hour < 0 || hour == 24) {
                hour = 0;
            } else if (hour > startHourAdapter.getItemCount() - 1) {
                hour = startHourAdapter.getItemCount() - 1;
            }
            hourList.scrollToPosition(hour);
            return this;
        }

        public ChooseTimeBuilder setStartHour(String hour) {
            // Integer.parseInt throws NumberFormatException for text that is not a number;
            // setTimeRange passes only two-digit strings, and "08" parses to 8.
            return setStartHour(Integer.parseInt(hour));
        }

        public ChooseTimeBuilder setStartMinute(int minute) {
            // Turns a minute into a row: with a step of 10, minute 37 becomes row 3, the "30"
            // label, by integer division.
            minute /= minuteStep;
            // Clamps the row to the current list, so with a step of 15 (rows 0 to 3) an
            // out-of-range minute still lands on the last row.
            if (minute < 0) {
                minute = 0;
            } else if (minute > startMinuteAdapter.getItemCount() - 1) {
                minute = startMinuteAdapter.getItemCount() - 1;
            }
            minuteList.scrollToPosition(minute);
            return this;
        }

        public ChooseTimeBuilder setStartMinute(String minute) {
            return setStartMinute(Integer.parseInt(minute));
        }

        public ChooseTimeBuilder setStartSecond(int second) {
            if (second < 0) {
                ;
            } else if (second > startSecondAdapter.getItemCount() - 1) {
                startSecondAdapter.getItemCount();
            }
            return this;
        }

        public ChooseTimeBuilder setStartSecond(String second) {
            return setStartSecond(Integer.parseInt(second));
        }

        /**
         * Minute wheels in steps of {@code step} minutes ("00", "10", ... for 10), so that a minute
         * position is the minute divided by the step. Call it before setTimeRange.
         */
        public ChooseTimeBuilder setMinuteStep(int step) {
            minuteStep = step;
            // With a step of 15 this yields "00", "15", "30", "45", four rows; wheels already
            // scrolled are not repositioned here.
            final ArrayList<String> minutes = new ArrayList<>();
            for (int i = 0; i < 60; i += step) {
                minutes.add((i < 10 ? "0" : "") + i);
            }
            startMinuteAdapter.setData(minutes);
            endMinuteAdapter.setData(minutes);
            return this;
        }

        /**
         * Accepts "HHmmss" or "HH:mm:ss" for each end of the range independently; any other form
         * leaves that end's wheels where they are. "083015" and "08:30:15" both give hour 8,
         * minute 30, second 15.
         */
        public ChooseTimeBuilder setTimeRange(String startTime, String endTime) {
            if (startTime.matches("\\d{6}")) {
                String startHour = startTime.substring(0, 2);
                String startMinute = startTime.substring(2, 4);
                String startSecond = startTime.substring(4, 6);
                setStartHour(startHour);
                setStartMinute(startMinute);
                setStartSecond(startSecond);
            } else
                if (startTime.matches("\\d{2}:\\d{2}:\\d{2}")) {
                    String startHour = startTime.substring(0, 2);
                    String startMinute = startTime.substring(3, 5);
                    String startSecond = startTime.substring(6, 8);
                    setStartHour(startHour);
                    setStartMinute(startMinute);
                    setStartSecond(startSecond);
                }
            // Two-digit fields can exceed real ranges, such as "99", which setEndHour clamps to
            // 23.
            if (endTime.matches("\\d{6}")) {
                String endHour = endTime.substring(0, 2);
                String endMinute = endTime.substring(2, 4);
                String endSecond = endTime.substring(4, 6);
                setEndHour(endHour);
                setEndMinute(endMinute);
                setEndSecond(endSecond);
            } else if (endTime.matches("\\d{2}:\\d{2}:\\d{2}")) {
                String endHour = endTime.substring(0, 2);
                String endMinute = endTime.substring(3, 5);
                String endSecond = endTime.substring(6, 8);
                setEndHour(endHour);
                setEndMinute(endMinute);
                setEndSecond(endSecond);
            }
            return this;
        }

        @Override
        @SingleClick
        public void onClick(View view) {
            int viewId = view.getId();
            // Confirm is acted on only when a listener is set; without one the dialog neither
            // reports nor dismisses.
            if (viewId == R.id.tv_ui_confirm) {
                if (listener != null) {
                    // Compares both times as hour times 60 plus minute row: start 09:30 gives 570
                    // and equal end 09:30 also gives 570, so the toast is shown and the dialog
                    // stays open.
                    if ((startHourLayoutManager.getPickedPosition() * 60 + startMinuteLayoutManager.getPickedPosition()) >=
                            (endHourLayoutManager.getPickedPosition() * 60 + endMinuteLayoutManager.getPickedPosition())) {
                        ToastUtils.show(R.string.unreasonable);
                        return;
                    }
                    // Passes raw picked positions; with a minute step above 1, minute arguments
                    // are rows, not minutes.
                    listener.onTimeSelected(getDialog(),
                            startHourLayoutManager.getPickedPosition(),
                            startMinuteLayoutManager.getPickedPosition(),
                            startSecondLayoutManager.getPickedPosition(),
                            endHourLayoutManager.getPickedPosition(),
                            endMinuteLayoutManager.getPickedPosition(),
                            endSecondLayoutManager.getPickedPosition());
                    autoDismiss();
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                // Dismisses before calling onCancel, so the listener receives a dialog that is
                // already being closed.
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }

        /**
         * {@link Runnable}
         */
        @Override
        public void run() {
            // Returning here without posting again ends the tick, so once the user scrolls either
            // start wheel the start stops following the clock.
            if (hourList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ||
                    minuteList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            Calendar calendar = Calendar.getInstance();
            // Rebuilds today's date with the picked start hour, minute (row times step) and second
            // to compare it against the current time.
            calendar.set(Calendar.HOUR_OF_DAY, startHourLayoutManager.getPickedPosition());
            calendar.set(Calendar.MINUTE, startMinuteLayoutManager.getPickedPosition() * minuteStep);
            calendar.set(Calendar.SECOND, startSecondLayoutManager.getPickedPosition());

            //小于3s :)
            // The start follows the clock only while it still shows now (within 3 s either way); a
            // start picked earlier or later stays as picked.
            if (Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis()) < 3000) {
                Calendar calendar1 = Calendar.getInstance();
                setStartHour(calendar1.get(Calendar.HOUR_OF_DAY));
                setStartMinute(calendar1.get(Calendar.MINUTE));
                setStartSecond(calendar1.get(Calendar.SECOND));
            } else {
                // Also ends the tick for good, since nothing posts the runnable again.
                return;
            }
            // Reposts only after resetting the start wheels to now, keeping the loop alive while
            // the start still tracks the clock.
            postDelayed(this, 1000);
        }

        public ChooseTimeBuilder setEndHour(int hour) {
            // Same rules as setStartHour: 24 and negatives become 0, and values past 23 clamp to
            // 23.
            if (hour < 0 ||
                    hour == 24) {
                hour = 0;
            } else if (hour > endHourAdapter.getItemCount() - 1) {
                hour = endHourAdapter.getItemCount() - 1;
            }
            endHourList.scrollToPosition(hour);
            return this;
        }

        public ChooseTimeBuilder setEndHour(String hour) {
            return setEndHour(Integer.parseInt(hour));
        }

        public ChooseTimeBuilder setEndMinute(int minute) {
            // Same row mapping as setStartMinute, dividing by the shared minute step and clamping
            // to the end minute list.
            minute /= minuteStep;
            if (minute < 0) {
                minute = 0;
            } else if (minute > endMinuteAdapter.getItemCount() - 1) {
                minute = endMinuteAdapter.getItemCount() - 1;
            }
            endMinuteList.scrollToPosition(minute);
            return this;
        }

        public ChooseTimeBuilder setEndMinute(String minute) {
            return setEndMinute(Integer.parseInt(minute));
        }

        public ChooseTimeBuilder setEndSecond(int second) {
            if (second < 0) {
                ;
            } else if (second > endSecondAdapter.getItemCount() - 1) {
                endSecondAdapter.getItemCount();
            }
            return this;
        }

        public ChooseTimeBuilder setEndSecond(String second) {
            return setEndSecond(Integer.parseInt(second));
        }

        public ChooseTimeBuilder setListener(OnTimeSelectedListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Hours and minutes arrive as picker positions, which equal their values because list index
     * equals value (a minute position counts steps after setMinuteStep).
     */
    public interface OnTimeSelectedListener {

        /**
         * 点击确定后回调
         */
        void onTimeSelected(BaseDialog dialog, int startHour, int startMinute, int startSecond, int endHour, int endMinute, int endSecond);

        /**
         * 点击取消后回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}

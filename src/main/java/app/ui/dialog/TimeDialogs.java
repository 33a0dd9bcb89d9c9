/*
 * Offers a dialog of up to three wheel pickers built on RecyclerView with PickerLayoutManager. It
 * works either as a clock time (hours 00–24, minutes and seconds 00–59) or, when the constructor
 * flag is set, as a count (hours 1–10, minutes 5–360). The constructor scrolls to the current time
 * and, in clock mode, schedules run(), which keeps the wheels on the live time until the user
 * moves away. Confirm reports the three picked positions, not label values, to
 * OnTimeSelectListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.manager.PickerLayoutManager;
import com.xq.shoujisuo.ui.adapter.PickerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TimeDialogs {

    /**
     * 时间选择对话框
     */
    public static final class TimeDialog
            extends CommonDialog.Builder<TimeDialog>
            implements Runnable {

        /**
         * Their picked positions are what onConfirm and run() read.
         */
        private final PickerLayoutManager hourLayoutManager;
        private final PickerLayoutManager minuteLayoutManager;
        private final PickerLayoutManager secondLayoutManager;
        private final PickerAdapter hourAdapter;
        private final PickerAdapter minuteAdapter;
        private final PickerAdapter secondAdapter;
        private final RecyclerView hourList;
        private final RecyclerView minuteList;
        private final RecyclerView secondList;
        /**
         * Labels beside the hour and minute wheels; the seconds unit is inside each seconds label.
         */
        private final AppCompatTextView hourLabel;
        private final AppCompatTextView minuteLabel;

        private OnTimeSelectListener listener;

        public TimeDialog(Context context, boolean mChoose) {
            super(context);

            setCustomView(R.layout.time_dialog);
            setTitle(R.string.time_title);

            hourList = findViewById(R.id.rv_grade_level);
            minuteList = findViewById(R.id.rv_time_minute);
            secondList = findViewById(R.id.rv_time_second);
            hourLabel = findViewById(R.id.tv_hour_text);
            minuteLabel = findViewById(R.id.tv_min_text);

            hourAdapter = new PickerAdapter(context);
            minuteAdapter = new PickerAdapter(context);
            secondAdapter = new PickerAdapter(context);

            // 时
            List<String> hours = new ArrayList<>(24);
            // Count mode has 10 hour entries labelled 1 to 10, so index i stands for i + 1.
            if(mChoose){
                for(int i = 1; i <= 10; i++) {
                    hours.add(i + " ");
                }
            }else{
                // Clock mode has 25 entries, 00 to 24, so the index equals the hour; 24 is reached
                // only by scrolling, because scrollToHour maps it to 0.
                for(int i = 0; i <= 24; i++) {
                    hours.add((i < 10 ? "0" : "") + i + " ");
                }
            }

            // 分
            List<String> minutes = new ArrayList<>(60);
            if(!mChoose) {
                for (int i = 0; i <= 59; i++) {
                    minutes.add((i < 10 ? "0" : "") + i + " ");
                }
            }else{
                // There are 72 entries, 5 to 360; index p stands for 5 × (p + 1) minutes, e.g.
                // index 11 is 60.
                for (int i = 5; i <= 360; i+=5) {
                    minutes.add((i < 10 ? "0" : "") + i + " ");
                }
            }

            // 秒
            List<String> seconds = new ArrayList<>(60);
            for(int i = 0; i <= 59; i++) {
                // Only the seconds labels carry the unit string; hours and minutes end in a bare
                // space.
                seconds.add((i < 10 ? "0" : "") + i + " " + getString(R.string.common_second));
            }

            hourAdapter.setData(hours);
            minuteAdapter.setData(minutes);
            secondAdapter.setData(seconds);

            hourLayoutManager = new PickerLayoutManager.Builder(context).build();
            minuteLayoutManager = new PickerLayoutManager.Builder(context).build();
            secondLayoutManager = new PickerLayoutManager.Builder(context).build();
            hourList.setLayoutManager(hourLayoutManager);
            minuteList.setLayoutManager(minuteLayoutManager);
            secondList.setLayoutManager(secondLayoutManager);
            hourList.setAdapter(hourAdapter);
            minuteList.setAdapter(minuteAdapter);
            secondList.setAdapter(secondAdapter);

            //当前时间
            Calendar calendar = Calendar.getInstance();
            // 滚动至当前时间
            scrollToHour(calendar.get(Calendar.HOUR_OF_DAY));
            // These are clock values even in count mode: at 15:37:10 the wheels land on hour index
            // 9 (label 10, clamped), minute index 37 (label 190) and second 10.
            scrollToMinute(calendar.get(Calendar.MINUTE));
            scrollToSecond(calendar.get(Calendar.SECOND));

            // 延迟 1 秒之后开启无操作检测; a count (mChoose) is no clock time, so it is not checked
            if (!mChoose) {
                postDelayed(this, 1000);
            }
        }

        /**
         * Leaves only the minute wheel and enlarges its label to 15 sp.
         */
        public TimeDialog hideHourAndSecond(){
            hourList.setVisibility(View.GONE);
            secondList.setVisibility(View.GONE);
            hourLabel.setVisibility(View.GONE);
            minuteLabel.setTextSize(15f);
            return this;
        }

        /**
         * Leaves only the hour wheel and hides both unit labels.
         */
        public TimeDialog showHourOnly(){
            minuteList.setVisibility(View.GONE);
            secondList.setVisibility(View.GONE);
            hourLabel.setVisibility(View.GONE);
            minuteLabel.setVisibility(View.GONE);
            return this;
        }

        public TimeDialog hideSecond(){
            secondList.setVisibility(View.GONE);
            return this;
        }

        public TimeDialog setOnTimeSelectListener(OnTimeSelectListener listener){
            this.listener = listener;
            return this;
        }

        /**
         * Accepts HHMMSS or HH:MM:SS, e.g. 083015 scrolls to hour 8, minute 30, second 15; any
         * other string changes nothing. The digits are used as indexes, so in count mode they do
         * not match the labels.
         */
        public TimeDialog setTime(String time){
            if(time.matches("\\d{6}")){
                scrollToHourText(time.substring(0,2));
                scrollToMinuteText(time.substring(2,4));
                scrollToSecondText(time.substring(4,6));
            }else if(time.matches("\\d{2}:\\d{2}:\\d{2}")){
                scrollToHourText(time.substring(0,2));
                scrollToMinuteText(time.substring(3,5));
                scrollToSecondText(time.substring(6,8));
            }
            return this;
        }

        /**
         * 滚动到指定小时
         */
        public TimeDialog scrollToHour(int hour) {
            // Hour 24 is treated as 0; values past the end clamp to the last index, e.g. 30
            // becomes 24 in clock mode and 9 in count mode.
            if(hour < 0 || hour == 24){
                hour = 0;
            }else if(hour > hourAdapter.getItemCount() - 1){
                hour = hourAdapter.getItemCount() - 1;
            }
            hourList.scrollToPosition(hour);
            return this;
        }

        /**
         * 滚动到指定小时
         */
        public TimeDialog scrollToHourText(String hour) {
            return scrollToHour(Integer.parseInt(hour));
        }

        /**
         * 滚动到指定分钟
         */
        public TimeDialog scrollToMinute(int minute) {
            // Clamps to 0 through the last index; unlike the hour, 24 gets no special case here.
            if(minute < 0){
                minute = 0;
            }else if(minute > minuteAdapter.getItemCount() - 1){
                minute = minuteAdapter.getItemCount() - 1;
            }
            minuteList.scrollToPosition(minute);
            return this;
        }

        /**
         * 滚动到指定分钟
         */
        public TimeDialog scrollToMinuteText(String minute) {
            return scrollToMinute(Integer.parseInt(minute));
        }

        /**
         * 滚动到指定秒
         */
        public TimeDialog scrollToSecond(int second) {
            // The seconds list always has 60 entries, so e.g. 75 becomes 59.
            if(second < 0){
                second = 0;
            }else if(second > secondAdapter.getItemCount() - 1){
                second = secondAdapter.getItemCount() - 1;
            }
            secondList.scrollToPosition(second);
            return this;
        }

        /**
         * 滚动到指定秒
         */
        public TimeDialog scrollToSecondText(String second) {
            return scrollToSecond(Integer.parseInt(second));
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Returns after confirm so the cancel check below is not reached.
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss();
                if (listener != null) {
                    // These are adapter indexes; in count mode the listener must map them to the
                    // labels.
                    listener.onConfirm(getDialog(),
                            hourLayoutManager.getPickedPosition(),
                            minuteLayoutManager.getPickedPosition(),
                            secondLayoutManager.getPickedPosition());
                }
                return;
            }

            if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }

        @Override
        public void run() {
            // If any wheel is still moving, the user has taken over; returning here without
            // posting again ends the following for good.
            if(hourList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ||
                    minuteList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ||
                    secondList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE){
                return;
            }
            // Calendar.getInstance keeps today's date and the current milliseconds; only hour,
            // minute and second are replaced by the picked positions.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourLayoutManager.getPickedPosition());
            calendar.set(Calendar.MINUTE, minuteLayoutManager.getPickedPosition());
            calendar.set(Calendar.SECOND, secondLayoutManager.getPickedPosition());
            // Following continues while now minus the picked time is under 3000 ms. E.g. at
            // 10:00:05.400 with 10:00:04 picked, the gap is 1000 ms, so the wheels jump to
            // 10:00:05 and another check is posted; after the user turns to 09:58:00, the gap is
            // 125000 ms and checking stops.
            if(System.currentTimeMillis() - calendar.getTimeInMillis() < 3000){
                // 滚动至当前时间
                calendar = Calendar.getInstance();
                scrollToHour(calendar.get(Calendar.HOUR_OF_DAY));
                scrollToMinute(calendar.get(Calendar.MINUTE));
                scrollToSecond(calendar.get(Calendar.SECOND));
                // 延迟 1 秒之后再次检测
                postDelayed(this, 1000);
            }
        }
    }

    public interface OnTimeSelectListener {

        /**
         * hour, minute and second are picked adapter positions.
         */
        void onConfirm(BaseDialog dialog, int hour, int minute, int second);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}
    }


}

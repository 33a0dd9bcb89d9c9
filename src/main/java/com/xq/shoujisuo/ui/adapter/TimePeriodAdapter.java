/*
 * Shows a numbered list of time ranges, each row with an edit icon and a delete icon. Edits open a
 * time picker with ten-minute steps, preset from the row's current text, and the picked range is
 * passed to OnTimeRangeListener as a new string. Deletes open a confirm dialog and pass only the
 * row position. The adapter never changes its list. The host is expected to apply the change and
 * hand the list back through setTimeRanges, which redraws every row.
 */
package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.utils.CacheToolsUtil;
import com.xq.shoujisuo.utils.TimeRange;

import app.ui.dialog.ChooseTimeDialog;
import app.ui.dialog.DeleteConfirmDialog;

import java.util.List;

public class TimePeriodAdapter extends RecyclerView.Adapter<TimePeriodAdapter.ViewHolder> {
    /**
     * Held by reference as passed in, so changes the host makes to the same list show after the
     * next notify call.
     */
    private List<TimeRange> timeRanges;
    private OnTimeRangeListener listener;
    private Context context;

    public TimePeriodAdapter(Context context, List<TimeRange> timeRanges) {
        this.context = context;
        this.timeRanges = timeRanges;
    }

    /**
     * Replaces the whole list and rebinds all rows, because any row's number and bottom margin may
     * change.
     */
    public void setTimeRanges(List<TimeRange> timeRanges) {
        this.timeRanges = timeRanges;
        notifyDataSetChanged();
    }

    /**
     * May stay null; the edit and delete callbacks are then skipped, though both dialogs still
     * open and close.
     */
    public void setListener(OnTimeRangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies the layout's params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_period_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position, timeRanges.get(position));
    }

    @Override
    public int getItemCount() {
        return timeRanges.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView numberText;
        public TextView rangeText;
        public ImageView editButton;
        public ImageView deleteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ll_time_period);
            numberText = itemView.findViewById(R.id.tv_time_period_number);
            rangeText = itemView.findViewById(R.id.tv_time_period_text);
            editButton = itemView.findViewById(R.id.iv_time_period_edit);
            deleteButton = itemView.findViewById(R.id.iv_time_period_delete);
        }

        public void bind(int position, TimeRange range) {
            // Two-digit, 1-based numbering: position 0 shows "01", position 9 shows "10", and
            // position 99 shows "100".
            numberText.setText((position + 1 < 10 ? "0" : "") + (position + 1));
            rangeText.setText(range.toString());
            // Every row except the last gets a 16.67dp bottom margin as spacing.
            // A reused row that was once in the middle loses that margin again as the last row.
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(layout.getLayoutParams().width, layout.getLayoutParams().height);
            // dpToPx truncates to whole pixels; at a density of 3.0, 16.67dp becomes 50.01 and
            // then 50px.
            linearParam.setMargins(0, 0, 0, position != getItemCount() - 1 ? dpToPx(context, 16.67f) : 0);
            layout.setLayoutParams(linearParam);

            editButton.setOnClickListener(v -> {
                // While the cached "openTheAllDayUnlock" flag is true, editing is refused and the
                // warning string is toasted instead of opening the picker.
                if(CacheToolsUtil.getInstance().getBoolean("openTheAllDayUnlock",false)){
                    ToastUtils.show(R.string.home_all_day_lock_starting_waring);
                }else {
                    showEditDialog(range,position,v);
                }
            });

            // Unlike editing, deleting is not gated by the all-day flag.
            deleteButton.setOnClickListener(v -> {
                showDeleteDialog(position,v);
            });
        }

        private void showEditDialog(TimeRange range, int position,View view) {
            // 使用当前范围初始化对话框，根据需要进行调整
            String rangeString = range.toString();
            // Spaces are dropped and the text is split on "~". For a text such as "08:00 ~ 22:00",
            // split[0] is "08:00" and split[1] is "22:00", and each gets ":00" appended to become
            // the picker's start and end. The text needs a "~" and at least five characters on
            // each side.
            String str = rangeString.replace(" ", "");
            String[] split = str.split("~");
            new ChooseTimeDialog.ChooseTimeBuilder(context)
                    .setTitle(R.string.time_range_edit_title) //设置标题
                    .setConfirm(R.string.common_confirm)                                       //确认按钮文本
                    .setCancel(R.string.common_cancel)                                          //取消按钮文本
                    .setMinuteStep(10)
                    .setTimeRange(split[0].substring(0,5)+":00", split[1].substring(0,5)+":00")
                    .setListener(new ChooseTimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(BaseDialog dialog, int hashCodeHour, int hashCodeMinute, int hashCodeSecond, int hourEnd, int minuteEnd, int secondEnd) {
                            // The code treats the minute values as counts of ten minutes. Start
                            // hour 8 with minute 3 and end hour 22 with minute 0 produce
                            // "08:30-22:00". A zero minute gets a leading "0" so it reads "00".
                            Log . i ( "onSelected" , ( " " + hashCodeHour + " " + hashCodeMinute + " " + hashCodeSecond + " " + hourEnd + " " + minuteEnd+" "+ secondEnd));
                            // 分钟选项以十分钟为单位
                            String selectedTimeRange=""+(hashCodeHour<10?"0":"")+hashCodeHour+":"+(hashCodeMinute==0?"0":"")+hashCodeMinute*10 +"-"+(hourEnd<10?"0":"")+hourEnd + ":" + (minuteEnd==0?"0":"")+ minuteEnd*10;
                            // Only the position and the new string are reported; the row's text
                            // stays the same until the host updates the list.
                            if (listener != null) {
                                listener.onTimeRangeChanged(position, selectedTimeRange);
                            }
                        }

                        // Cancelling does nothing, and the row keeps its old range.
                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();
        }

        private void showDeleteDialog(int position,View view) {

            new DeleteConfirmDialog.Builder(context)
                    .setOnConfirmListener(dialog -> {
                        onDeleteConfirmed(position, dialog);
                    })
                    .show();
        }

        /**
         * The listener is called before the dialog is dismissed, and the dialog closes whether or
         * not a listener is set.
         */
        private void onDeleteConfirmed(int position, BaseDialog dialog) {
            if (listener != null) {
                listener.onTimeRangeDeleted(position);
            }
            dialog.dismiss();
        }

        /**
         * Converts dp to pixels using the device's display density and truncates the result to
         * int.
         */
        public int dpToPx(Context context, float dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Positions are the row indices that were captured when the row was last bound.
     */
    public interface OnTimeRangeListener {
        void onTimeRangeChanged(int position, String newTimeRange);

        void onTimeRangeDeleted(int position);
    }
}

/*
 * A single-selection list of day labels. Tapping a row moves selectedPosition to it, repaints the
 * previously selected row and the new one, and reports the index and label to an optional
 * listener. The selected row gets white text and the selected view state, while the others get
 * dark grey text.
 */
package com.xq.shoujisuo.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xq.shoujisuo.R;

import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {

    private final List<String> days;
    /**
     * Starts at 0 unless given; it must be a valid index into days for getSelectedDay to work.
     */
    private int selectedPosition = 0;

    private OnDaySelectedListener listener;

    public WeekAdapter(List<String> days) {
        this.days = days;
    }

    /**
     * The index is used as given, with no check against the size of days.
     */
    public WeekAdapter(List<String> days,int selectedIndex) {
        this.days = days;
        this.selectedPosition = selectedIndex;
    }


    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    // 获取选中的星期信息
    public String getSelectedDay() {
        return days.get(selectedPosition);
    }

    public int getSelectedIndex() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.days_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.dayText.setText(days.get(position));
        // Both the text colour and setSelected are set on every bind, so a reused row never keeps
        // a stale highlight.
        holder.dayText.setTextColor(Color.parseColor(position == selectedPosition ? "#FFFFFF" : "#333333"));
        holder.itemView.setSelected(position == selectedPosition);

    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dayText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_lock_days);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int oldSelectedPosition = selectedPosition;
            selectedPosition = getAdapterPosition();
            // Both rows are notified so the old one loses its highlight; tapping the selected row
            // just notifies it twice.
            notifyItemChanged(oldSelectedPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                // Called after the repaint is requested, with the new index and its label.
                listener.onDaySelected(selectedPosition, days.get(selectedPosition));
            }
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(int position, String selectedDay);
    }
}

/*
 * Lists app usage entries with an icon, app name, duration text and a disabled SeekBar that draws
 * each entry's duration against the first entry's. Only the first row shows a date header. It is
 * either the item's own date or a seven-day span ending today when the first item carries the
 * "dateMark=2" marker.
 */
package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.AppInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UseStatisticsListAdapter extends AppAdapter<AppInfoBean> {
    public UseStatisticsListAdapter(Context context){
        super(context);
    }

    public final class UsageViewHolder extends BaseAdapter<?>.ViewHolder {

        private final AppCompatTextView timeView;
        private final AppCompatImageView iconView;
        private final AppCompatTextView titleView;
        private final AppCompatTextView durationView;
        private final SeekBar seekBar;
        private long maxDuration;

        private UsageViewHolder() {
            super(R.layout.statistics_list_item);
            timeView = findViewById(R.id.tv_app_time_of_day);
            iconView = findViewById(R.id.iv_app_icon);
            titleView = findViewById(R.id.tv_app_title);
            durationView = findViewById(R.id.tv_app_duration);
            seekBar = findViewById(R.id.sb_app_use_duration);
        }
        /**
         * Builds a new formatter on each call, using the default locale and time zone.
         */
        private String formatTime(long time){
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            return format.format(new Date(time));
        }
        private void updateMaxDuration() {
             // Item 0's long duration sets the bar maximum for every row, so a row's bar is full
             // when its duration equals item 0's.
             maxDuration = getItem(0).getUseLongDuration();
        }
        @Override
        public void onBindView(int position) {
            // 86400000L is one day in milliseconds, so the span runs from six days ago to today,
            // seven days in all. substring(0,11) keeps "yyyy.MM.dd" plus the following space.
            if(position == 0 && "dateMark=2".equals(getItem(position).getDate())){
                timeView.setText(formatTime(System.currentTimeMillis() - 86400000L * 6).substring(0,11)+" - "+
                        formatTime(System.currentTimeMillis()).substring(0,11));
            }else if(position == 0){
                // Otherwise the header is the first 11 characters of item 0's date string, which
                // must be at least that long.
                timeView.setText(getItem(position).getDate().substring(0,11));
            }else {
                // INVISIBLE hides the header but keeps its space, so every row keeps the same
                // height.
                timeView.setVisibility(View.INVISIBLE);
            }

            iconView.setBackgroundDrawable(getItem(position).getAppIcon());
            titleView.setText(getItem(position).getAppName());
            durationView.setText(getItem(position).getUseDuration());
            // Disabled so the bar only displays the value and cannot be dragged.
            seekBar.setEnabled(false);
            updateMaxDuration();
            // Both the maximum and the progress are long durations cast to int.
            seekBar.setMax((int) maxDuration);
            seekBar.setProgress((int) getItem(position).getUseLongDuration());
            switch (position > 0 ? position%3 : 0){
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    }
    @Override
    @NonNull
    public UsageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UsageViewHolder();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never reused across positions.
        return position;
    }
}

/*
 * Binds each AppLimitTimeBean to one row of app_limit_time_item. onCreateViewHolder makes a fresh
 * holder whose constructor looks up the row's five views once. onBindView then only copies the
 * item's icon, name and three limit strings into them. The strings are shown exactly as the bean
 * holds them; this adapter formats nothing.
 */
package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.AppLimitTimeBean;

/**
 * The time-limited apps, a row each: icon and name, the minutes allowed, the days and the time
 * range.
 */
public final class AppLimitTimeAdapter extends AppAdapter<AppLimitTimeBean> {

    public AppLimitTimeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LimitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LimitViewHolder();
    }

    public final class LimitViewHolder extends BaseAdapter<?>.ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;
        private final TextView durationView;
        private final TextView periodView;
        private final TextView timeView;

        /**
         * Looking the views up here, once per holder, keeps each rebind down to setting values.
         */
        private LimitViewHolder() {
            super(R.layout.app_limit_time_item);
            iconView = findViewById(R.id.iv_limit_item_icon);
            nameView = findViewById(R.id.tv_limit_item_name);
            durationView = findViewById(R.id.tv_limit_item_duration);
            periodView = findViewById(R.id.tv_limit_item_period);
            timeView = findViewById(R.id.tv_limit_item_time);
        }

        @Override
        public void onBindView(int position) {
            AppLimitTimeBean app = getItem(position);
            iconView.setImageDrawable(app.getAppIcon());
            nameView.setText(app.getAppName());
            // Duration, days and time range arrive as ready-made text.
            durationView.setText(app.getLimitDuration());
            periodView.setText(app.getLimitPeriod());
            timeView.setText(app.getLimitTime());
        }
    }
}

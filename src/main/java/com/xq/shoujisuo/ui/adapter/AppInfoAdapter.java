package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.AppBean;

/**
 * Grid of apps, each cell the app's icon above its name. With {@link #setShowMore(boolean)} the
 * last cell is the "查看更多" entry that the app lists append, and its name is shown as a link.
 */
public final class AppInfoAdapter extends AppAdapter<AppBean> {

    private boolean showMore;

    public AppInfoAdapter(Context context) {
        super(context);
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder();
    }

    public final class AppViewHolder extends BaseAdapter<?>.ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;

        private AppViewHolder() {
            super(R.layout.app_info_item);
            iconView = findViewById(R.id.iv_app_info_icon);
            nameView = findViewById(R.id.tv_app_info_name);
        }

        @Override
        public void onBindView(int position) {
            AppBean app = getItem(position);
            iconView.setImageDrawable(app.getAppIcon());
            nameView.setText(app.getAppName());
            boolean moreEntry = showMore && position == getCount() - 1;
            nameView.setTextColor(getContext().getColor(moreEntry ? R.color.common_blue : R.color.app_info_name));
        }
    }
}

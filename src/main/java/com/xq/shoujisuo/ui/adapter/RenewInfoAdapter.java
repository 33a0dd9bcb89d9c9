package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.RenewalBean;

/**
 * 自动续费列表：每行一个套餐的名称、续费金额、下次续费时间和支付方式，带取消按钮
 */
public final class RenewInfoAdapter extends AppAdapter<RenewalBean> {

    public RenewInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RenewViewHolder();
    }

    private final class RenewViewHolder extends BaseAdapter<?>.ViewHolder {

        private final TextView nameText;
        private final TextView priceText;
        private final TextView dateText;
        private final TextView payWayText;

        private RenewViewHolder() {
            super(R.layout.renew_info_item);
            nameText = findViewById(R.id.tv_renew_name);
            priceText = findViewById(R.id.tv_renew_price);
            dateText = findViewById(R.id.tv_renew_date);
            payWayText = findViewById(R.id.tv_renew_pay_way);
        }

        @Override
        public void onBindView(int position) {
            RenewalBean renewal = getItem(position);
            nameText.setText(renewal.getName());
            priceText.setText(getContext().getString(R.string.renew_next_price, renewal.getNextPrice()));
            dateText.setText(getContext().getString(R.string.renew_next_date, renewal.getNextDate()));
            payWayText.setText(getContext().getString(R.string.renew_pay_way, renewal.getPayWay()));
        }
    }
}

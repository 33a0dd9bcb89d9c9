package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.PackageProductBean;

/**
 * 开通会员页的套餐列表：选中的一行高亮；支付宝下自动续费套餐显示首期价
 */
public final class OpenVipListAdapter extends AppAdapter<PackageProductBean> {

    private int selectedPosition = 0;
    /** 0 Alipay, 1 WeChat, as on the page. */
    private int payType = 0;

    public OpenVipListAdapter(Context context) {
        super(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setPayType(int payType) {
        this.payType = payType;
        notifyDataSetChanged();
    }

    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PackageViewHolder();
    }

    private final class PackageViewHolder extends BaseAdapter<?>.ViewHolder {

        private final TextView labelText;
        private final TextView nameText;
        private final TextView priceText;
        private final TextView oldPriceText;
        private final TextView contentText;

        private PackageViewHolder() {
            super(R.layout.item_package);
            labelText = findViewById(R.id.tv_vip_label);
            nameText = findViewById(R.id.tv_vip_name);
            priceText = findViewById(R.id.tv_package_price);
            oldPriceText = findViewById(R.id.tv_package_old_price);
            contentText = findViewById(R.id.tv_package_content);
        }

        @Override
        public void onBindView(int position) {
            PackageProductBean item = getItem(position);
            itemView.setBackgroundResource(position == selectedPosition ? R.drawable.vip_selected_bg : R.drawable.vip_normal_bg);
            labelText.setText(item.getLabel());
            nameText.setText(item.getPackageName());
            priceText.setText(item.getAutomaticRenewal() == 1 && payType == 0 ? item.getFirstPrice() : item.getNewPrice());
            oldPriceText.setText(item.getOldPrice());
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            contentText.setText(item.getContent());
        }
    }
}

/*
 * Shows purchasable packages as cards with exactly one selected index. The selected card gets the
 * selected background, a width 1.13 times the natural width, and brown text. Other cards use the
 * normal background and width, with black, red and grey text. The natural width is measured once
 * and stored on the adapter, so every holder shares it. The displayed price is the first price for
 * auto-renewing packages and the new price otherwise, and the old price is struck through.
 */
package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.PackageProductBean;

public final class VipPackageAdapter extends AppAdapter<PackageProductBean> {

    /**
     * Public, so it can be written directly, but only setSelectedIndex triggers a repaint.
     */
    public int selectedIndex = 0;
    /**
     * Zero means not yet measured; it lives on the adapter, so the first holder to measure sets it
     * for all cards.
     */
    private int bgWidth = 0;

    public VipPackageAdapter(Context context) {
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Rebinds every card so the old selection loses its styling and the new one gains it.
     */
    public void setSelectedIndex(int currentIndex) {
        selectedIndex = currentIndex;
        notifyDataSetChanged();
    }

    public final class VipPackageViewHolder extends BaseAdapter<?>.ViewHolder{

        private final RelativeLayout background;
        private final AppCompatTextView labelText;
        private final AppCompatTextView nameText;
        private final AppCompatTextView yuanText;
        private final AppCompatTextView priceText;
        private final AppCompatTextView oldPriceText;
        private final AppCompatTextView oldPriceYuanText;
        private final AppCompatTextView contentText;
        private VipPackageViewHolder(){
            super(R.layout.item_package);
            background = findViewById(R.id.rl_vip_bg);
            labelText = findViewById(R.id.tv_vip_label);
            nameText = findViewById(R.id.tv_vip_name);
            yuanText = findViewById(R.id.tv_yuan);
            priceText = findViewById(R.id.tv_package_price);
            oldPriceText = findViewById(R.id.tv_package_old_price);
            oldPriceYuanText = findViewById(R.id.tv_old_price_yuan);
            contentText = findViewById(R.id.tv_package_content);
        }

        /**
         * UNSPECIFIED specs let the card report the width its content wants, whatever the parent's
         * size.
         */
        private void measureBgWidth() {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            background.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = background.getMeasuredWidth();
            bgWidth = measuredWidth;
            Log.i("getBgWidth" , (" " + bgWidth + " "));
        }
        @Override
        public void onBindView(int position){
            // Measured on the first bind only; if measuring yields 0, widths are left untouched
            // and the next bind measures again.
            if(bgWidth == 0){
                measureBgWidth();
            }
            if(position == selectedIndex){
                background.setBackgroundResource(R.drawable.vip_selected_bg);
                if(bgWidth != 0){
                    ViewGroup.LayoutParams linearParam = background.getLayoutParams();
                    // Widens the selected card by 13 percent, so a natural width of 300px becomes
                    // 339px.
                    linearParam.width = (int)(bgWidth * 1.13);
                    background.setLayoutParams(linearParam);
                }
                nameText.setTextColor(Color.parseColor("#672905"));
                yuanText.setTextColor(Color.parseColor("#672905"));
                priceText.setTextColor(Color.parseColor("#672905"));
                oldPriceText.setTextColor(Color.parseColor("#672905"));
                contentText.setTextColor(Color.parseColor("#672905"));
            }else {
                background.setBackgroundResource(R.drawable.vip_normal_bg);
                // Resets to the measured width so a card that was selected shrinks back when
                // another is chosen.
                if(bgWidth != 0){
                    ViewGroup.LayoutParams linearParam = background.getLayoutParams();
                    linearParam.width = bgWidth;
                    background.setLayoutParams(linearParam);
                }
                nameText.setTextColor(Color.parseColor("#000000"));
                yuanText.setTextColor(Color.parseColor("#FD3220"));
                priceText.setTextColor(Color.parseColor("#FD3220"));
                oldPriceText.setTextColor(Color.parseColor("#666666"));
                contentText.setTextColor(Color.parseColor("#666666"));
            }
            // OR keeps the other paint flags, and setting the strike-through again on a rebind
            // changes nothing.
            oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceYuanText.setPaintFlags(oldPriceYuanText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            labelText.setText(getData().get(position).getLabel());
            nameText.setText(getData().get(position).getPackageName());
            // A value of 1 shows the first price; any other value shows the new price.
            if(getData().get(position).getAutomaticRenewal() == 1) {
                priceText.setText(getData().get(position).getFirstPrice());
            } else {
                priceText.setText(getData().get(position).getNewPrice());
            }
            oldPriceText.setText(getData().get(position).getOldPrice());
            contentText.setText(getData().get(position).getContent());

        }
    }
    @NonNull
    @Override
    public VipPackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new VipPackageAdapter.VipPackageViewHolder();
    }

    @Override
    public int getItemViewType(int position){
        // One view type per position, so each card keeps its own holder.
        return position;
    }
}

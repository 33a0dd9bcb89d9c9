/*
 * RecyclerView adapter for shop goods, with two item kinds chosen by tag: items whose tag starts
 * with "ad", and regular goods. B fills a goods row with its image, title, turnover and market
 * price, and gives the buy label a BuyClickListener. openDeepLink tries the deep URL, falls back
 * to the web URL, and reports the outcome to the ShopActionListener. The static accessors let the
 * listener classes reach the adapter's private fields.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvifen.cpslibrary.R;

import d.e.a.c_2;
import lib.sdk.shop.ShopData;
import lib.sdk.shop.ShopUtils;

public class ArtifactAdapter extends BaseQuickAdapter<ShopData.ArtifactItem, BaseViewHolder> {

    private ShopActionListener listener;

    private final Context context;

    private boolean loaded = false;

    /**
     * Read by BuyClickListener; a value of 1 skips the confirmation dialog for every item. It is
     * changed through setJumpType.
     */
    private int jumpType = 0;

    public ArtifactAdapter(Context context, ShopActionListener listener){
        super(null);

        // The anonymous type returns 1 for tags starting with "ad" and 0 for all others, and these
        // two values are passed to k0().f with the two item layouts below. getTag must not return
        // null, or startsWith throws NullPointerException.
        t1(new d.h.a.b.a.e.a_2<ShopData.ArtifactItem>() {
            @Override
            public int d(ShopData.ArtifactItem shopItem) {
                if (shopItem.getTag().startsWith("ad")){
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        k0().f(0, R.layout.cps_shop_item_artifact_ad);
        k0().f(1, R.layout.cps_shop_item_grid_ad);
        this.context = context;
        this.listener = listener;
    }

    public static ShopActionListener getListener(ArtifactAdapter adapter) {
        return adapter.listener;
    }

    public static int getJumpType(ArtifactAdapter adapter) {
        return adapter.jumpType;
    }

    public static void openGoods(ArtifactAdapter adapter, ShopData.ArtifactItem goods) {
        adapter.openDeepLink(goods);
    }

    public static Context getContext(ArtifactAdapter adapter) {
        return adapter.context;
    }


    @Override
    public void B(BaseViewHolder baseViewHolder, ShopData.ArtifactItem shopItem) {
        // Ad items only fetch the grid_ad_rl view; every other item gets the full goods row below.
        if (shopItem.getTag().startsWith("ad")){
            baseViewHolder.m(R.id.grid_ad_rl);
            if (shopItem.getTag().equals("ad1")) {

            }
        } else {
            loaded = false;
            //商品图片
            ImageView iv_goods_icon = baseViewHolder.m(R.id.iv_goods_icon);

            final ShopData.ArtifactItem goods = shopItem;

            //商品名称
            TextView tv_goods_name = baseViewHolder.m(R.id.tv_goods_name);

            //销量
            TextView tv_free_num = baseViewHolder.m(R.id.tv_free_num);

            //“立即购买”标记
            TextView tv_is_free = baseViewHolder.m(R.id.tv_isFree);

            //价格
            TextView tv_price = baseViewHolder.m(R.id.tv_price);


            View view = baseViewHolder.m(R.id.fl_what_free);
            // The fl_what_free view is hidden on every goods row.
            view.setVisibility(View.GONE);

            TextView tv_discount_price = baseViewHolder.m(R.id.tv_discount_price);


            //加载商品图片
            ((d.e.a.l_2) ((d.e.a.l_2) c_2.D(H)
                    .q(goods.getImageFullUrl())
                    .y(R.mipmap.cps_image_load_err))
                    .x0(R.mipmap.cps_image_loading))
                    .l1(iv_goods_icon);

            tv_is_free.setText("立即购买");
            tv_is_free.setBackgroundResource(R.mipmap.cps_rob_btn);
            // A new listener is made on each bind and holds this row's item, so a recycled view
            // opens the goods it currently shows.
            tv_is_free.setOnClickListener(new ArtifactAdapter$BuyClickListener(this,shopItem));

            //商品名称
            tv_goods_name.setText("" + goods.getTitle());

            // For example, a turnover of 35 shows 已买35件, and a market price of 9.9 shows ￥9.9.
            tv_free_num.setText("已买" + goods.getTurnover() + "件");
            tv_price.setText("￥" + goods.getMarketPrice());
        }
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * Shows a toast, then passes the deep URL to ShopUtils.openUrl. A false return reports code 5
     * and opens the web URL instead; a true return reports code 4.
     */
    private void openDeepLink(ShopData.ArtifactItem goods) {
        Toast.makeText(context, "正在跳转..", Toast.LENGTH_LONG).show();
        if (!ShopUtils.openUrl(context, goods.getDepthUrl())) {
            listener.onGoodsEvent(goods.getAdvertisingGoodsConfigureId(),5,"请求深链失败！");
            ShopUtils.openUrl(context,goods.getWebUrl());
        } else {
            listener.onGoodsEvent(goods.getAdvertisingGoodsConfigureId(),4,"深链成功！");
        }
    }


    /**
     * Callback implemented by the host. onGoodsEvent receives the goods configure id, an event
     * code (2 on a buy tap, 4 on deep-link success, 5 on failure in this code) and a message.
     */
    public interface ShopActionListener {

        void onShow();
        void onHide();
        void onGoodsEvent(int i, int code, String msg);
    }

}

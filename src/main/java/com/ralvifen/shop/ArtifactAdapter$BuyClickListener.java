/*
 * Handles a tap on an item's buy label. It first reports event code 2 for the goods. It opens the
 * goods at once when the adapter's jumpType is 1 or the item's getIsJumpDirectlyUrl is 1;
 * otherwise it shows a confirmation dialog whose confirm button opens the goods later.
 */
package com.ralvifen.shop;

import android.view.View;

import lib.sdk.shop.ShopData;
import lib.sdk.shop.ShopUtils;

public class ArtifactAdapter$BuyClickListener implements View.OnClickListener {

   public final ArtifactAdapter adapter;

   public final ShopData.ArtifactItem goods;

   public ArtifactAdapter$BuyClickListener(
           ArtifactAdapter adapter,
           ShopData.ArtifactItem goods) {
      super();
      this.adapter = adapter;
      this.goods = goods;
   }

   @Override
   public void onClick(View v) {
      ArtifactAdapter.getListener(adapter).onGoodsEvent(goods.getAdvertisingGoodsConfigureId(), 2, "");
      if (ArtifactAdapter.getJumpType(adapter)==1||goods.getIsJumpDirectlyUrl() == 1) {

         ArtifactAdapter.openGoods(adapter,goods);

      } else {
         ShopUtils.showConfirmDialog(ArtifactAdapter.getContext(adapter), "跳转提醒",
                 "即将跳转到第三方应用进行购买,商品质量服务等不受本应用控制和负责,请注意挑选商品,价格以第三方页面为准。",
                 true,
                 new ArtifactAdapter$BuyClickListener$JumpConfirmListener(this));
      }
   }
}

/*
 * Confirm action of the purchase jump dialog: when pressed, it opens the goods held by its
 * BuyClickListener through ArtifactAdapter.openGoods.
 */
package com.ralvifen.shop;

import android.view.View;

public class ArtifactAdapter$BuyClickListener$JumpConfirmListener implements View.OnClickListener {

   public final ArtifactAdapter$BuyClickListener buyClickListener;

   public ArtifactAdapter$BuyClickListener$JumpConfirmListener(
           ArtifactAdapter$BuyClickListener buyClickListener) {
      super();
      this.buyClickListener = buyClickListener;
   }

   @Override
   public void onClick(View v) {
      ArtifactAdapter.openGoods(buyClickListener.adapter, buyClickListener.goods);
   }
}

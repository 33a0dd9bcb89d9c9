/*
 * Receives the result of a deep-link open attempt through a, keyed by pStatus, and reports the
 * outcome or falls back to the goods web URL.
 */
package com.ralvifen.shop;

import android.util.Log;

import com.kepler.jd.Listener.OpenAppAction;

import lib.sdk.shop.ShopData;
import lib.sdk.shop.ShopUtils;

public class ArtifactAdapter$OpenAppCallback implements OpenAppAction {

   public final ArtifactAdapter adapter;

   public final ShopData.ArtifactItem goods;

   public ArtifactAdapter$OpenAppCallback(
           ArtifactAdapter adapter,
           ShopData.ArtifactItem goods) {
      super();
      this.adapter = adapter;
      this.goods = goods;
   }

   @Override
   public void a(int pStatus, String infoViceURL) {
      Log.i("cpsshop", "状态:" + pStatus + ",url=" + infoViceURL);

      // Statuses -1100, 3 and 4 report event code 5 and open the web URL; 1 and 2 do nothing; 0
      // and 8 report event code 4. Any other status is logged and opens the web URL without
      // reporting an event.
      switch (pStatus)
      {
         // 深链失败，改用网页打开
         case -1100:
         case 3:
         case 4:
            ArtifactAdapter.getListener(adapter).onGoodsEvent(goods.getAdvertisingGoodsConfigureId(),5,"请求深链失败！");
            ShopUtils.openUrl(ArtifactAdapter.getContext(adapter),goods.getWebUrl());
            break;
         case 1:
         case 2:
            break;
         case 0:
         case 8:
            ArtifactAdapter.getListener(adapter).onGoodsEvent(goods.getAdvertisingGoodsConfigureId(),4,"深链成功！");
            break;
         default:
            Log.i("cpsshop", "未知状态:" + pStatus);
            ShopUtils.openUrl(ArtifactAdapter.getContext(adapter),goods.getWebUrl());//网页打开
            break;
      }
   }

}

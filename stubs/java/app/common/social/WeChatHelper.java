// Stand-in for the WeChat SDK's customer-service chat (WeChat can't be had here): opening it does nothing but log.
package app.common.social;

import android.content.Context;
import android.util.Log;

public final class WeChatHelper {

    private WeChatHelper() {}

    public static void openCustomerService(Context context, String appId, String corpId, String url) {
        Log.i("WeChatHelper", "WeChat is not available: " + url);
    }
}

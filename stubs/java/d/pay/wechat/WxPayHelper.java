// Stand-in for the app's WeChat pay helper over the WeChat SDK (a payment service, not rebuilt here): every payment answers failed (unpaid).
package d.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class WxPayHelper {

    private WxPayHelper() {}

    public static WxPayHelper with(Activity activity) {
        return new WxPayHelper();
    }

    /** The answer comes on the main thread, after the call returns. */
    public void pay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp,
                    String sign, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onPayFailed);
    }

    public interface PayListener {

        void onPaySuccess();

        void onPayFailed();

        void onPayError(int errorCode, String message);
    }
}

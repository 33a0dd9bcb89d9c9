// Stand-in for the app's Alipay helper over the Alipay SDK (a payment service, not rebuilt here): every payment answers failed (unpaid).
package d.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AliPayHelper {

    private AliPayHelper() {}

    public static AliPayHelper with(Activity activity) {
        return new AliPayHelper();
    }

    /** The answer comes on the main thread, after the call returns. */
    public void pay(String orderInfo, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onPayFailed);
    }

    public interface PayListener {

        void onPaySuccess();

        void onPayFailed();

        void onPayError(int errorCode, String message);
    }
}

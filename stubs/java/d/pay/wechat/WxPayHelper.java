// Stand-in for the app's WeChat pay helper over the WeChat SDK (a payment service, not rebuilt here): every payment answers failed (unpaid), unless a test has called answerPaid(true).
package d.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class WxPayHelper {

    private static boolean paid;

    private WxPayHelper() {}

    public static WxPayHelper with(Activity activity) {
        return new WxPayHelper();
    }

    /** Only a test's own call makes the payments answer paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** The answer comes on the main thread, after the call returns. */
    public void pay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp,
                    String sign, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.onPaySuccess();
            } else {
                listener.onPayFailed();
            }
        });
    }

    public interface PayListener {

        void onPaySuccess();

        void onPayFailed();

        void onPayError(int errorCode, String message);
    }
}

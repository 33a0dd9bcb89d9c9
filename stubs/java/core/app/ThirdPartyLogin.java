// Stand-in for WeChat and QQ sign-in (sign-in services, not rebuilt here): both answer that the service is not available and hand back no sign-in result.
package core.app;

import android.content.Context;
import android.content.Intent;

import com.hjq.toast.ToastUtils;

public final class ThirdPartyLogin {

    private ThirdPartyLogin() {}

    public static void weChatAuth(Context context, LoginCallback callback) {
        ToastUtils.show("微信登录暂不可用，请使用手机号登录");
    }

    public static void qqAuth(Context context, LoginCallback callback) {
        ToastUtils.show("QQ登录暂不可用，请使用手机号登录");
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {}

    public interface LoginCallback {

        void onAuthSuccess(String json);
    }
}

package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.HttpRequest;
import com.xq.shoujisuo.LoopbackBackend;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;

import app.data.bean.TokenResponse;
import app.data.bean.UserSession;
import app.data.bean.VipInfoResponse;
import app.net.response.ApiResult;
import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refusals the screens rest on: the server's message for a refused request, and a missing token. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    private static final BackendServer SERVER = LoopbackBackend.SERVER;

    /** A screen of the app: owner and listener of its requests, as in the app. */
    public static class Screen extends AppActivity {
        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void initView() {}

        @Override
        public void initData() {}
    }

    /** The app's callback: keeps what reaches it, and hands a failure on to the screen. */
    private class Result<T> extends HttpCallback<T> {
        T value;
        Exception error;
        boolean done;

        Result() {
            super(screen);
        }

        @Override
        public void onSucceed(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFail(Exception e) {
            super.onFail(e);
            error = e;
            done = true;
        }
    }

    private Screen screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        UserSession.getInstance().clearUserInfo();
    }

    private <T> Result<T> send(HttpRequest request, Result<T> result) throws InterruptedException {
        request.request(result);
        for (int i = 0; i < 500 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.done);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private Result<ApiResult<TokenResponse>> login(String phone, String smsCode) throws InterruptedException {
        return send(EasyHttp.post(screen).api(new PhoneLoginRequest().setPhoneNumber(phone).setSmsCode(smsCode)),
                new Result<ApiResult<TokenResponse>>() {});
    }

    private String sendSmsCode(String phone) throws InterruptedException {
        Result<ApiResult<Object>> sent = send(EasyHttp.post(screen).api(new SmsCodeRequest().setPhoneNumber(phone)),
                new Result<ApiResult<Object>>() {});
        assertEquals(200, sent.value.getCode());
        return SERVER.sentCode(phone);
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws InterruptedException {
        String code = sendSmsCode("13800000002");

        Result<ApiResult<TokenResponse>> login = login("13800000002", code + "0");

        assertNull(login.value);
        assertEquals("验证码错误", login.error.getMessage());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsWithoutATokenAreRefused() throws InterruptedException {
        VipInfoResponse vip = send(EasyHttp.get(screen).api(new VipInfoRequest()), new Result<VipInfoResponse>() {}).value;
        Result<ApiResult<Object>> delete = send(EasyHttp.post(screen).api(new DeleteUserRequest().setConfirmText("注销")),
                new Result<ApiResult<Object>>() {});

        assertEquals(1001, (int) vip.getCode());
        assertNull(delete.value);
        assertEquals(screen.getString(R.string.http_account_error), delete.error.getMessage());
    }
}

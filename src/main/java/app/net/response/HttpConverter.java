package app.net.response;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LifecycleOwner;

import com.xq.shoujisuo.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.exception.ResultException;
import com.hjq.http.exception.ServerException;
import com.hjq.http.exception.TimeoutException;
import com.hjq.http.exception.TokenException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果处理：转换返回数据和请求异常
 */
public final class HttpConverter implements IRequestHandler {

    private final Application mApplication;

    public HttpConverter(Application application) {
        mApplication = application;
    }

    /**
     * Maps a request failure to a com.hjq.http exception type, keeping the original exception as
     * the cause.
     */
    @Override
    public Exception requestFail(LifecycleOwner lifecycleOwner, Exception e) {
        // HttpException instances are returned as they are, so an exception that is already
        // converted is not wrapped again.
        if (e instanceof HttpException) {
            if (e instanceof TokenException) {
                //账号异常（比如Token失效等原因导致的）
            }
            return e;
        } else if (e instanceof SocketTimeoutException) {
            return new TimeoutException(
                    mApplication.getString(R.string.http_server_out_time), e);
        } else if (e instanceof UnknownHostException) {
            ConnectivityManager manager = ((ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when there is no default network. A connected network
            // gets the server-error text; a null or disconnected one gets the network-error text.
            if (info != null && info.isConnected()) {
                return new ServerException(
                        mApplication.getString(R.string.http_server_error), e);
            } else {
                return new NetworkException(
                        mApplication.getString(R.string.http_network_error), e);
            }
        } else if (e instanceof IOException) {
            // Only IOExceptions that are neither timeouts nor unknown hosts reach here, because
            // those subclasses are tested first. Moving this branch up would hide them.
            return new CancelException(
                    "", e);
        } else {
            // Any other exception keeps its own message.
            return new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Converts a response into the type named by succeed. Checks run in a fixed order: raw
     * Response, HTTP status, Headers, null body, InputStream, then the body read as text.
     */
    @Override
    public Object requestSucceed(LifecycleOwner lifecycleOwner, Response response, Type succeed) throws Exception {
        //如果要求的类型是Response，直接返回Response，这样可以自行管理Response再做处理
        if (Response.class.equals(succeed)) {
            // This runs before the status check, so non-2xx responses also reach the caller
            // unchanged.
            return response;
        }
        // ResponseException keeps the Response, so it can still be inspected after the failure.
        if (!response.isSuccessful()) {
            // 判断响应码是否为 2xx 开头
            throw new ResponseException(
                    mApplication.getString(R.string.http_response_error) + "，responseCode：" + response.code() +
                            "，message：" + response.message(), response);
        }
        //返回Headers，可以通过Headers获取响应头信息
        if (Headers.class.equals(succeed)) {
            // Only reached for 2xx responses, and the body is left unread.
            return response.headers();
        }

        ResponseBody body = response.body();
        if (body == null) {
            // A missing body returns null for every remaining type, including String.
            return null;
        }
        //直接返回文件流
        if (InputStream.class.equals(succeed)) {
            // The stream is handed over unread, and the caller must consume and close it.
            return body.byteStream();
        }
        //读取响应文本
        String text;
        try {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // again after this.
            text = body.string();
        } catch (IOException e) {
            // 返回结果读取异常
            throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
        }
        Object result;
        // Called with the raw text for every text-based type, before any parsing.
        EasyLog.print(text);
        if (String.class.equals(succeed)) {
            // 如果本来就是字符串类型，就直接返回数据
            result = text;
        } else if (JSONObject.class.equals(succeed)) {
            // 自动转换成 JSONObject 类型
            try {
                // Malformed JSON raises DataException with the same text as a read failure.
                result = new JSONObject(text);
            } catch (JSONException e) {
                throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
            }
        } else if (JSONArray.class.equals(succeed)) {
            // 自动转换成 JSONArray 类型
            try {
                result = new JSONArray(text);
            } catch (JSONException e) {
                throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
            }
        } else {
            // Only JsonSyntaxException is wrapped in DataException here; any other exception
            // from this conversion propagates unchanged.
            try {
                // 自动转换实体类
                result = new Gson().fromJson(text, succeed);
            } catch (JsonSyntaxException e) {
                // 返回结果解析异常
                throw new DataException(mApplication.getString(R.string.http_data_explain_error), e);
            }
        }

        //按接口约定的状态码处理结果
        if (result instanceof ApiResult) {
            ApiResult apiResult = (ApiResult) result;
            // Code 200 is the only success value, as every caller expects. Code 1001 throws
            // TokenException with the local account-error text, and the server's msg is not used.
            if (apiResult.getCode() == 200) {
                return result;
            } else if (apiResult.getCode() == 1001) {
                //账号异常（比如Token失效等原因导致的）
                throw new TokenException(
                        mApplication.getString(R.string.http_account_error));
            } else {
                // Every other code throws ResultException, carrying the server's msg and the whole
                // result.
                throw new ResultException(
                        apiResult.getMsg(), apiResult);
            }
        } else {
            // String, JSONObject, JSONArray and any type that is not an ApiResult skip the code
            // check entirely.
            return result;
        }
    }
}

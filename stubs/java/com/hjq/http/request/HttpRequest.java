// Stand-in for EasyHttp's request builder: sends an IRequestApi over OkHttp and hands the converted result to the listener on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hjq.http.EasyConfig;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestHost;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LifecycleOwner owner;
    private final String method;
    private IRequestApi api;

    public HttpRequest(LifecycleOwner owner, String method) {
        this.owner = owner;
        this.method = method;
    }

    public HttpRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    /**
     * Sends the request. The result type is the type argument of the listener's class (an
     * HttpCallback subclass); the handler converts the response into it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void request(OnHttpListener listener) {
        EasyConfig config = EasyConfig.getInstance();
        IRequestHandler handler = config.getHandler();
        Type type = resultType(listener.getClass());
        Request request;
        try {
            request = build(config);
        } catch (IllegalAccessException e) {
            deliver(listener, null, handler.requestFail(owner, e));
            return;
        }
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, handler.requestFail(owner, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    result = handler.requestSucceed(owner, response, type);
                } catch (Exception e) {
                    response.close();
                    deliver(listener, null, handler.requestFail(owner, e));
                    return;
                }
                deliver(listener, result, null);
            }
        });
    }

    /** Host and path from the server (or the request's own host); @HttpHeader fields as headers, the other fields as a JSON body (POST) or query (GET). */
    private Request build(EasyConfig config) throws IllegalAccessException {
        IRequestServer server = config.getServer();
        IRequestHost host = api instanceof IRequestHost ? (IRequestHost) api : server;
        HttpUrl.Builder url = HttpUrl.get(host.getHost() + server.getPath() + api.getApi()).newBuilder();
        Request.Builder request = new Request.Builder();
        for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        for (Field field : api.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(api);
            if (value == null) {
                continue;
            }
            if (field.isAnnotationPresent(HttpHeader.class)) {
                request.header(field.getName(), String.valueOf(value));
            } else if ("GET".equals(method)) {
                url.addQueryParameter(field.getName(), String.valueOf(value));
            } else {
                body.add(field.getName(), gson.toJsonTree(value));
            }
        }
        request.url(url.build());
        if ("POST".equals(method)) {
            request.post(RequestBody.create(gson.toJson(body), JSON));
        }
        return request.build();
    }

    private static Type resultType(Class<?> listenerClass) {
        for (Class<?> c = listenerClass; c != null; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    /** On the main thread, unless the owner has been destroyed meanwhile. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void deliver(OnHttpListener listener, Object result, Exception error) {
        // Only the delivery is dropped once the owner is destroyed, and the OkHttp call still runs
        // to its end; EasyHttp itself cancels the calls of a lifecycle owner that is destroyed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            if (error != null) {
                listener.onFail(error);
            } else {
                listener.onSucceed(result);
            }
        });
    }
}

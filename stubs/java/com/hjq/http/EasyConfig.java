// Stand-in for EasyHttp's EasyConfig: the OkHttp client, server, handler and common headers of every request.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class EasyConfig {

    private static EasyConfig instance;

    private final OkHttpClient client;
    private final IRequestServer server;
    private final IRequestHandler handler;
    private final Map<String, String> headers = new LinkedHashMap<>();

    private EasyConfig(OkHttpClient client, IRequestServer server, IRequestHandler handler) {
        this.client = client;
        this.server = server;
        this.handler = handler;
    }

    /** Sets the configuration that later requests use. */
    public static void init(OkHttpClient client, IRequestServer server, IRequestHandler handler) {
        instance = new EasyConfig(client, server, handler);
    }

    public static EasyConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("EasyConfig.init has not run");
        }
        return instance;
    }

    /** Adds a header sent with every later request. */
    public EasyConfig addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public IRequestServer getServer() {
        return server;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

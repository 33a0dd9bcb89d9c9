package com.xq.shoujisuo;

import app.config.ServerUrls;
import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the backend stand-in (stubs/server) on 127.0.0.1 once per class loader and points
 * ServerUrls at it, before the app first reads it, so that no test or start calls the host that
 * the code names. Tests also call it directly, as another device of the same user would.
 */
public final class LoopbackBackend {

    public static final BackendServer SERVER = BackendServer.start(0);

    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        System.setProperty(ServerUrls.PROPERTY, SERVER.getUrl());
        if (!ServerUrls.getBaseUrl().equals(SERVER.getUrl())) {
            throw new IllegalStateException("ServerUrls was read before the backend stand-in started");
        }
    }

    private LoopbackBackend() {}

    /** POSTs a JSON body to the server and returns its answer. */
    public static JsonObject call(String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(SERVER.getUrl() + path)
                .post(RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs the number in by SMS code and returns the token. */
    public static String signIn(String phone) throws IOException {
        call("open/app/v1/kidlock/sendSmsCode", null, "{\"phoneNumber\":\"" + phone + "\"}");
        return call("open/app/v1/kidlock/phoneLogin", null, "{\"phoneNumber\":\"" + phone + "\",\"smsCode\":\""
                + SERVER.sentCode(phone) + "\"}").getAsJsonObject("data").get("token").getAsString();
    }
}

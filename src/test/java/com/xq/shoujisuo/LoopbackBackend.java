package com.xq.shoujisuo;

import app.config.ServerUrls;
import backend.BackendServer;

/**
 * Starts the backend stand-in (stubs/server) on 127.0.0.1 once per class loader and points
 * ServerUrls at it, before the app first reads it, so that no test or start calls the host that
 * the code names.
 */
public final class LoopbackBackend {

    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty(ServerUrls.PROPERTY, SERVER.getUrl());
        if (!ServerUrls.getBaseUrl().equals(SERVER.getUrl())) {
            throw new IllegalStateException("ServerUrls was read before the backend stand-in started");
        }
    }

    private LoopbackBackend() {}
}

package app.net.response;

import app.config.ServerUrls;
import d.p.d.j.g_2;
import d.p.d.m.a_2;

/**
 * 接口入口配置
 */
public class ApiConfig implements g_2 {

    @Override
    public String a() {
        // Read on every call, so a change in ServerUrls applies to later calls.
        return ServerUrls.getBaseUrl();
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public a_2 getType() {
        return a_2.JSON;
    }
}

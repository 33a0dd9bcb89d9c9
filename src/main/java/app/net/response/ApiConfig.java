/*
 * Default server config for the HTTP layer: the host comes from ServerUrls.getBaseUrl(), there is
 * no extra path prefix, and request bodies are encoded as JSON.
 */
package app.net.response;

import app.config.ServerUrls;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;

/**
 * 接口入口配置
 */
public class ApiConfig implements IRequestServer {

    @Override
    public String getHost() {
        return ServerUrls.getBaseUrl();
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public BodyType getType() {
        return BodyType.JSON;
    }
}

/*
 * A request with no parameters and an empty API path.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

/**
 * 空参数请求
 */
public final class EmptyRequest implements IRequestApi {

    @Override
    public String getApi() {
        return "";
    }
}

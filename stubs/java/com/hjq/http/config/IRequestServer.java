// Stand-in for EasyHttp's IRequestServer: host, path prefix and body type of the requests.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

public interface IRequestServer extends IRequestHost {

    String getPath();

    BodyType getType();
}

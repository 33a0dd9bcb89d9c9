// Stand-in for EasyHttp's IRequestHost: a request's own host, in place of the server's.
package com.hjq.http.config;

public interface IRequestHost {

    String getHost();
}

// Stand-in for EasyHttp's ServerException: the server could not be reached.
package com.hjq.http.exception;

public class ServerException extends HttpException {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}

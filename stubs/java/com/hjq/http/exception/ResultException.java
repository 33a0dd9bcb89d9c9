// Stand-in for EasyHttp's ResultException: the server answered with an error code; the message is the server's.
package com.hjq.http.exception;

public class ResultException extends HttpException {

    private final Object result;

    public ResultException(String message, Object result) {
        super(message);
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}

// Stand-in for EasyHttp's DataException: the response could not be read or parsed.
package com.hjq.http.exception;

public class DataException extends HttpException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}

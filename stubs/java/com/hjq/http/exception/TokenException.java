// Stand-in for EasyHttp's TokenException: the server refused the sign-in token.
package com.hjq.http.exception;

public class TokenException extends HttpException {

    public TokenException(String message) {
        super(message);
    }
}

// Stand-in for EasyHttp's OnHttpListener: gets a request's result or failure on the main thread.
package com.hjq.http.listener;

public interface OnHttpListener<T> {

    void onSucceed(T result);

    void onFail(Exception e);
}

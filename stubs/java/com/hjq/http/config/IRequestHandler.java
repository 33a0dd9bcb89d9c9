// Stand-in for EasyHttp's IRequestHandler: turns a response into the result type, and a failure into the exception handed on.
package com.hjq.http.config;

import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {

    Object requestSucceed(LifecycleOwner lifecycleOwner, Response response, Type type) throws Exception;

    Exception requestFail(LifecycleOwner lifecycleOwner, Exception e);
}

// Stand-in for EasyHttp's EasyLog: logs a response text.
package com.hjq.http;

import android.util.Log;

public final class EasyLog {

    private EasyLog() {}

    public static void print(String text) {
        Log.d("EasyHttp", text);
    }
}

package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Stand-in for com.hjq.toast.ToastUtils (its AAR can't be had here): toasts on the main thread. */
public final class ToastUtils {

    private static Application application;

    private ToastUtils() {}

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int id) {
        show(application.getText(id));
    }

    public static void show(Object object) {
        show(String.valueOf(object));
    }
}

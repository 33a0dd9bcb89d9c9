/*
 * A Robolectric walk from the app's launch intent. Each step builds the activity the previous one
 * started, prints its class and presses agree on the authorization screen. It then lets the main
 * looper run two seconds and takes the next started activity. The walk stops when no activity is
 * started or after ten steps, and the last screen is drawn at 1080 by 2340 pixels into a PNG.
 */
package com.xq.shoujisuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.xq.shoujisuo.ui.activity.AuthorizationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): runs the app from its launcher intent as a new user would, agreeing on the
 * consent screen, with the backend stand-in on loopback ({@link LoopbackBackend}), prints each
 * screen reached and saves the last one to target/last-screen.png.
 * Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Prints where the loopback backend listens before any screen starts.
        System.out.println("backend: " + LoopbackBackend.SERVER.getUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        // The ten-step cap ends the walk even if screens keep starting one another; a null intent
        // ends it when a screen starts nothing.
        for (int step = 0; intent != null && step < 10; step++) {
            // The screen named by the intent's component is built with that same intent, so its
            // extras reach the screen.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            if (screen instanceof AuthorizationActivity) {
                screen.findViewById(R.id.iv_warrant_agree_and_continue).performClick();
            }
            // Lets posts delayed by up to two seconds run, so a screen that moves on after a delay
            // does so before the check.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // getNextStartedActivity takes the intent the screen started, or null when it started
            // none.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        save(screen, new File("target/last-screen.png"));
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        int width = 1080;
        int height = 2340;
        // EXACTLY specs force the decor view to 1080 by 2340 pixels, whatever display size
        // Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // mkdirs creates target/ when it is absent, so the file can be opened.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file.getAbsolutePath());
    }
}

package com.xq.shoujisuo.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** Drives a picker wheel as a finger does: down, past the touch slop, on by some rows, up. */
public final class Wheels {

    private Wheels() {}

    /** Drags the wheel up by {@code rows} rows (down for a negative count), then lets it snap. */
    public static void drag(RecyclerView wheel, int rows) {
        float row = wheel.getChildAt(0).getHeight();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y - Math.signum(rows) * row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

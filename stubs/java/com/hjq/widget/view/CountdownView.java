package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for com.hjq.widget's CountdownView (its AAR can't be had here): after start() it
 * counts 60 seconds down in its text and is disabled until the count ends.
 */
public class CountdownView extends TextView implements Runnable {

    private static final int TOTAL_SECONDS = 60;

    private CharSequence idleText;
    private int secondsLeft;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        idleText = getText();
        setEnabled(false);
        secondsLeft = TOTAL_SECONDS;
        run();
    }

    @Override
    public void run() {
        if (secondsLeft == 0) {
            setText(idleText);
            setEnabled(true);
            return;
        }
        setText(secondsLeft-- + " s");
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}

package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for com.hjq.widget's SlantedTextView (its AAR can't be had here): a corner label turned 45 degrees. */
public class SlantedTextView extends TextView {

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRotation(45);
    }
}

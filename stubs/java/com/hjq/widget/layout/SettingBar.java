package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for com.hjq.widget's SettingBar (its AAR can't be had here): a settings row with its
 * label (the layout's android:text) on the left and an icon on the right.
 */
public class SettingBar extends FrameLayout {

    private final TextView labelView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelView = new TextView(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        labelView.setPadding(padding, padding, padding, padding);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextSize(15);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelView.setText(array.getText(0));
        array.recycle();
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public SettingBar setRightDrawable(int id) {
        labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, id, 0);
        return this;
    }
}

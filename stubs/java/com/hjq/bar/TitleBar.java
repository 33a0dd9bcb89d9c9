/*
 * Builds the bar in code instead of from a layout: three single-line TextViews sit in a horizontal
 * row, and the title alone takes the spare width, with weight 1. Each click reaches the listener
 * only while one is set. Icons are drawn at the start side of each text, so the icon getters read
 * slot 0 of the relative drawables.
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xq.shoujisuo.R;

/**
 * Stand-in for com.hjq.bar.TitleBar (its AAR can't be had here): a row of a left view, the title
 * and a right view, each text with an optional icon, reporting clicks to an
 * {@link OnTitleBarListener}. The layout attributes android:title and app:rightTitle give the first
 * title and the right title.
 */
public class TitleBar extends LinearLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        leftView = addItem(Gravity.START | Gravity.CENTER_VERTICAL, 0, padding);
        titleView = addItem(Gravity.CENTER, 1, padding);
        rightView = addItem(Gravity.END | Gravity.CENTER_VERTICAL, 0, padding);
        leftView.setText("\u2039");
        leftView.setTextSize(24);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, R.attr.rightTitle});
        titleView.setText(array.getText(0));
        rightView.setText(array.getText(1));
        array.recycle();
        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    private TextView addItem(int gravity, float weight, int padding) {
        TextView view = new TextView(getContext());
        view.setGravity(gravity);
        view.setTextSize(17);
        view.setSingleLine();
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int id) {
        titleView.setText(id);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitleIcon(int id) {
        setTitleIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public void setTitleIcon(Drawable drawable) {
        setIcon(titleView, drawable);
    }

    public void setLeftTitle(CharSequence text) {
        leftView.setText(text);
    }

    public void setLeftIcon(int id) {
        setLeftIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public void setLeftIcon(Drawable drawable) {
        setIcon(leftView, drawable);
    }

    public Drawable getLeftIcon() {
        return leftView.getCompoundDrawablesRelative()[0];
    }

    public void setRightIcon(int id) {
        setRightIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public void setRightIcon(Drawable drawable) {
        setIcon(rightView, drawable);
    }

    public Drawable getRightIcon() {
        return rightView.getCompoundDrawablesRelative()[0];
    }

    private static void setIcon(TextView view, Drawable drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }
}

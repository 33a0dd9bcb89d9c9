package com.hjq.bar;

import android.view.View;

/** Stand-in for com.hjq.bar's title bar listener: the left, title and right views report here. */
public interface OnTitleBarListener {

    default void onLeftClick(View view) {}

    default void onTitleClick(View view) {}

    default void onRightClick(View view) {}
}

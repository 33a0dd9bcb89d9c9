package com.hjq.base.action;

/** Stand-in for the hjq dialog animation styles (its AAR can't be had here): the framework's window animations. */
public interface AnimAction {

    int ANIM_SCALE = android.R.style.Animation_Dialog;

    int ANIM_IOS = android.R.style.Animation_Translucent;
}

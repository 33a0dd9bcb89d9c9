// Stand-in for ImmersionBar (its AAR can't be had here): the status bar's font colour, and a title bar pushed below the status bar.
package com.gyf.immersionbar;

import android.app.Activity;
import android.view.View;

public final class ImmersionBar {

    private final Activity activity;
    private boolean darkFont;

    public ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** Applies the font colour to the window's status bar. */
    public void init() {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Pads the title bar by the status bar's height. */
    public static void setTitleBar(Activity activity, View titleBar) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}

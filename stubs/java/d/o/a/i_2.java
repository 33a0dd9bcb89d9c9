// Stand-in for ImmersionBar (d.o.a.i_2; its AAR can't be had here): the status bar's font colour, and a title bar pushed below the status bar.
package d.o.a;

import android.app.Activity;
import android.view.View;

public final class i_2 {

    private final Activity activity;
    private boolean darkFont;

    public i_2(Activity activity) {
        this.activity = activity;
    }

    /** statusBarDarkFont */
    public i_2 B2(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** init: applies the font colour to the window's status bar. */
    public void O0() {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** setTitleBar: pads the title bar by the status bar's height. */
    public static void Z1(Activity activity, View titleBar) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }
}

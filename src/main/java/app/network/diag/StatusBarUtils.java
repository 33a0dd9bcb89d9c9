/*
 * Adjusts an activity's status bar, navigation bar and system UI flags, and tests whether a view
 * is fully on screen and not covered by views drawn after it. Each method catches failures and
 * returns a fallback such as false, -1 or no change. Two methods write the decor view's system UI
 * visibility. setStatusBarLightMode toggles only its own bit, while setSystemBarMode replaces the
 * whole value, so calling it afterwards drops the light status bar flag.
 */
package app.network.diag;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import app.monitor.ExceptionReporter;

public class StatusBarUtils {

    /**
     * 获取子元素位于父元素的位置（未找到时为子元素数量）
     */
    private static int indexOfChild(View childView, ViewGroup parent) {
        // The scan compares references, so it finds that exact child instance. If the child is
        // absent, the result equals getChildCount(), for example 3 for a parent with three
        // children; -1 is returned only when the scan throws.
        int targetViewIndex = 0;
        try {
            while (targetViewIndex < parent.getChildCount()) {
                if (parent.getChildAt(targetViewIndex) == childView) {
                    return targetViewIndex;
                } else {
                    targetViewIndex++;
                }
            }
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
            return -1;
        }
        return targetViewIndex;
    }

    /**
     * Change status bar to full screen ignoring system UI
     */
    public static void setFullScreen(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_FULLSCREEN hides the status bar for this window.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Only the first child of the content frame is touched. Its padding is reset to zero
            // below so its content starts at the window edge.
            View child = content.getChildAt(0);

            // Clearing both translucent flags keeps the bars from being drawn as translucent
            // overlays on top of the full-screen content.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            if (child != null) {
                child.setPadding(0, 0, 0, 0);
            }
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity activity
     * @param color    颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        try {
            Window window = activity.getWindow();
            // On Lollipop and later, the window must draw its own bar backgrounds and
            // FLAG_TRANSLUCENT_STATUS must be cleared for setStatusBarColor to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            } else if (isTransparentColor(color)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }

    /**
     * A darkmode value of true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark status bar
     * icons, and false clears it. Below Android 6.0 the call does nothing.
     */
    public static void setStatusBarLightMode(Activity activity, boolean darkmode) {
        try {
            // 6.0以上可以设置状态栏浅色模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = activity.getWindow().getDecorView();
                int vis = decorView.getSystemUiVisibility();
                if (darkmode) {
                    // Both branches leave the bit set and keep the other bits. A vis of 0 becomes
                    // the flag alone, and a vis of LAYOUT_FULLSCREEN gains the flag by OR.
                    if (vis == 0) vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    else if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0)
                        vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    // Clearing mirrors setting. A value equal to the flag alone becomes 0;
                    // otherwise only that bit is masked out and the rest of vis is kept.
                    if (vis == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        vis = 0;
                    else if ((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0)
                        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }

    /**
     * 判断是否是透明颜色
     *
     * @param color 颜色值
     * @return 是否是透明颜色
     */
    public static boolean isTransparentColor(int color) {
        try {
            // Only alpha counts. 0x00FFFFFF is transparent, while 0x01000000 is not, though it is
            // nearly invisible.
            return Color.alpha(color) == 0;
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }

        return false;
    }

    /**
     * 判断view是否被遮挡(全屏遮挡或view的属性)。
     * 比如一个TextView被一个全屏的button遮盖住，则文本不可点击，但是用户是无法通过外观看出来。
     *
     * @param view 当前view
     * @return true被遮挡，false没有被遮挡。
     */
    public static boolean isViewObscured(View view) {
        boolean isObscured = false;
        try {
            Rect targetRect = new Rect();
            boolean userVisibleHint = view.getGlobalVisibleRect(targetRect);//获取view在屏幕上的显示区域
            boolean vertical = targetRect.bottom - targetRect.top >= view.getMeasuredHeight();//判断垂直方向是否完整显示
            boolean horizontal = targetRect.right - targetRect.left >= view.getMeasuredWidth();//判断水平方向是否完整显示
            // The view counts as obscured at once unless part of it is on screen and its visible
            // rect spans at least its measured height and width. For example, a 200px-tall view
            // clipped to 150px returns true.
            if (!(userVisibleHint && vertical && horizontal)) {
                return true;
            }
            View childview = view;
            ViewGroup parent;
            // The walk climbs one ancestor per pass until the parent is no longer a ViewGroup. Any
            // ancestor that is INVISIBLE or GONE makes the view obscured.
            while (childview.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) childview.getParent();
                if (parent.getVisibility() != View.VISIBLE) {
                    return true;
                }

                // If childview is not found, ss equals the child count and the sibling loop below
                // is skipped.
                ViewGroup vg = (ViewGroup) childview.getParent();
                //获取被测试view在父组件的位置
                int ss = indexOfChild(childview, vg);
                //遍历后面的View，如果View有交集则被覆盖
                for (int i = ss + 1; i < vg.getChildCount(); i++) {
                    // Siblings after the current child are drawn later, and so on top of it. Each
                    // one is tested against the target view's own visible rect, not the
                    // ancestor's.
                    Rect targetRect1 = new Rect();
                    //返回包含此View的矩形区域在可视化窗口的范围
                    view.getGlobalVisibleRect(targetRect1);
                    View siblingview = vg.getChildAt(i);
                    Rect targetRect2 = new Rect();
                    siblingview.getGlobalVisibleRect(targetRect2);
                    // Rect.intersects needs real overlap: rects that only share an edge, such as a
                    // bottom of 100 and a top of 100, do not count.
                    if (Rect.intersects(targetRect1, targetRect2)) {
                        isObscured = true;
                        break;
                    }
                }
                if (isObscured) break;
                childview = (View) childview.getParent();
            }
            return isObscured;
        } catch (Exception e) {
            // Exceptions go to AuthLogger.logException and other Throwables to
            // ExceptionReporter.report. Either way, the current value of isObscured is returned.
            AuthLogger.logException(e);
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
        return isObscured;
    }

    /**
     * 设置底部导航条颜色
     *
     * @param activity activity
     * @param color    颜色值
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(Activity activity, @ColorInt int color) {
        try {
            Window window = activity.getWindow();
            // Same steps as setStatusBarColor, but below Lollipop nothing changes, because there
            // is no transparent-color fallback here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(color);
            }
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }

    /**
     * 是否是竖屏状态
     */
    public static boolean isPortrait(Activity activity) {
        try {
            // Uses the configuration orientation, which already accounts for the display's
            // natural orientation. Returns false on failure.
            int orientation = activity.getResources().getConfiguration().orientation;
            // ORIENTATION_LANDSCAPE and ORIENTATION_UNDEFINED both yield false.
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }

        return false;
    }

    /**
     * 按模式设置系统栏：1为低调模式，1024为布局全屏并隐藏ActionBar，其他值清除标志
     */
    public static void setSystemBarMode(Activity activity, int mode) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            ViewGroup content = activity.findViewById(android.R.id.content);
            View child = content.getChildAt(0);

            // option starts at 0. Any mode other than 1 or 1024, and mode 1024 before Jelly Bean,
            // therefore writes 0 and clears every system UI flag.
            int option = 0;
            switch (mode) {
                case 1:
                    option = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    break;
                case 1024:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    }

                    // For mode 1024 the action bar is hidden on every API level, even when the
                    // layout flag was not set.
                    ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                    break;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // With fitsSystemWindows off and zero padding, the first content child extends under
            // the system bars instead of being inset.
            if (child != null) {
                child.setFitsSystemWindows(false);
                child.setPadding(0, 0, 0, 0);
            }

            // Written last and as a whole value, so flags already set on the decor view, such as
            // the light status bar bit, are replaced.
            decorView.setSystemUiVisibility(option);
        } catch (Throwable ex) {
            ExceptionReporter.report(ex);
        }
    }
}

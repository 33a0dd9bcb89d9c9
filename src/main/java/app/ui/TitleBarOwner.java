/*
 * Title bar helpers for any class that can return its TitleBar. getTitleBar may return null, and
 * each default checks for that and then does nothing, returns null for icons or returns an empty
 * string for text. Because getTitleBar is called again after the check, it should return the same
 * object on each call. findTitleBar lets implementers locate the bar inside a layout. The three
 * click callbacks are empty defaults, so implementers override only those they need.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.hjq.bar.TitleBar;

import com.hjq.bar.OnTitleBarListener;

/**
 * 标题栏操作接口
 */
public interface TitleBarOwner extends OnTitleBarListener {

    /**
     * 重新设置标题栏中的文本内容
     */
    default void setTitleBarText(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(text);
        }
    }

    /**
     * 递归查找布局中的标题栏
     */
    default TitleBar findTitleBar(ViewGroup viewGroup) {
        // Depth-first search in child order that descends into a nested group before checking
        // later siblings. For a root holding [LinearLayout[TitleBar A], TitleBar B], it returns A.
        // It returns null if the tree has no TitleBar.
        TitleBar titleBar;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TitleBar) {
                return ((TitleBar) view);
            } else if (view instanceof ViewGroup && ((titleBar = findTitleBar(((ViewGroup) view))) != null)) {
                return titleBar;
            }
        }
        return null;
    }

    /**
     * 重新获取标题栏左面 IconView 的 Drawable
     */
    @Nullable
    default Drawable getTitleBarLeftIcon() {
        return getTitleBar() != null ? getTitleBar().getLeftIcon() : null;
    }

    /**
     * 重新设置标题栏中左边 ImageView 的 Resources
     */
    default void setTitleBarLeftResource(int drawableId) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(drawableId);
        }
    }

    /**
     * 重新设置标题栏中左边 ImageView 的 Drawable
     */
    default void setTitleBarLeftDrawable(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(drawable);
        }
    }

    /**
     * 重新设置标题栏中左边 TextView 的 Text
     */
    default void setLeftTitle(CharSequence text) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftTitle(text);
        }
    }

    /**
     * 重新获取标题栏右面 IconView 的 Drawable
     */
    @Nullable
    default Drawable getTitleBarRightIcon() {
        return getTitleBar() != null ? getTitleBar().getRightIcon() : null;
    }

    /**
     * 重新设置标题栏中右边 ImageView 的 Resources
     */
    default void setTitleBarRightResource(int drawableId) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawableId);
        }
    }

    /**
     * 重新设置标题栏中标题 ImageView 的 Resources
     */
    default void setTitleBarTitleResource(int drawableId) {
        if (getTitleBar() != null) {
            getTitleBar().setTitleIcon(drawableId);
        }
    }

    /**
     * 重新获取标题栏中标题 TextView 的 Text
     */
    default CharSequence getTitleBarTitleText() {
        // Gives the same result as getTitleBarText: the bar's title, or an empty string when there
        // is no bar.
        return getTitleBar() != null ? getTitleBar().getTitle() : "";
    }

    /**
     * 重新设置标题栏中标题 TextView 的 Resources
     */
    default void setTitleBarTextResource(int resId) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(resId);
        }
    }

    /**
     * 重新获取标题栏中标题 TextView 的 Text
     */
    default CharSequence getTitleBarText() {
        return getTitleBar() != null ? getTitleBar().getTitle() : "";
    }

    /**
     * 重新设置窗口标题
     */
    default void setTitle(@StringRes int id) {
        // Looks up the string through the title bar's resources and passes it to the CharSequence
        // overload; without a bar the id is never resolved.
        if (getTitleBar() != null) {
            setTitle(getTitleBar().getResources().getString(id));
        }
    }

    /**
     * 重新设置标题栏中右边 ImageView 的 Drawable
     */
    default void setTitleBarRightDrawable(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawable);
        }
    }


    /**
     * 重新设置窗口标题
     */
    default void setTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    /**
     * 获取标题栏对象
     */
    @Nullable
    TitleBar getTitleBar();

    @Override
    default void onTitleClick(View v) {}

    @Override
    default void onLeftClick(View v) {}

    @Override
    default void onRightClick(View v) {}
}

/*
 * Gives any implementing class three toast helpers, for plain text, a string resource id, or an
 * arbitrary object, each passed straight to ToastUtils.show.
 */
package app.ui;

import androidx.annotation.StringRes;

import com.hjq.toast.ToastUtils;

/**
 *  吐司消息接口声明
 */
@SuppressWarnings({"JavaDoc", "unused"})
public interface MessageOwner {

    /**
     * 显示吐司（CharSequence）
     */
    default void showToast(CharSequence text) {
        ToastUtils.show(text);
    }

    /**
     * 显示吐司（String 资源）
     */
    default void showToastResource(@StringRes int id) {
        ToastUtils.show(id);
    }

    /**
     * 显示吐司（Object）
     */
    default void showToastObject(Object object) {
        ToastUtils.show(object);
    }
}

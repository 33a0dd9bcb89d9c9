package app.ui;

import androidx.annotation.StringRes;

import d.p.g.m_2;

/**
 *  吐司消息接口声明
 */
@SuppressWarnings({"JavaDoc", "unused"})
public interface MessageOwner {

    /**
     * 显示吐司（CharSequence）
     */
    default void showToast(CharSequence text) {
        m_2.q(text);
    }

    /**
     * 显示吐司（String 资源）
     */
    default void showToastResource(@StringRes int id) {
        m_2.p(id);
    }

    /**
     * 显示吐司（Object）
     */
    default void showToastObject(Object object) {
        m_2.r(object);
    }
}

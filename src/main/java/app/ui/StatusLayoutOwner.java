/*
 * Implementers supply only getStatusLayout, and every default here acts on the layout it returns.
 * showEmpty and showErrorState pick an icon and a string resource and go through showStatus.
 * showStatus resolves them and hands off to showCustomStatus. showLoading instead goes through
 * showRawStatus, which plays an animation resource.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.xq.shoujisuo.R;
import com.xq.shoujisuo.widget.StatusLayout;

/**
 *  状态页面接口声明
 */
public interface StatusLayoutOwner {

    /**
     * 显示空布局
     */
    default void showEmpty() {
        showStatus(R.drawable.status_empty_ic, R.string.status_layout_no_data, null);
    }

    /**
     * 显示状态布局
     *
     * @param iconId        图标 ID
     * @param textId        文字 ID
     * @param listener      按钮监听
     */
    default void showStatus(@DrawableRes int iconId, @StringRes int textId, View.OnClickListener listener) {
        StatusLayout statusLayout = getStatusLayout();
        Context context = statusLayout.getContext();
        // Resources are resolved with the status layout's own context, so implementers need not
        // pass one in.
        showCustomStatus(ContextCompat.getDrawable(context, iconId), context.getString(textId), listener);
    }

    /**
     * 显示加载布局
     */
    default void showLoading() {
        showRawStatus(R.raw.loading);
    }

    /**
     * 显示错误布局
     */
    default void showErrorState(View.OnClickListener listener) {
        StatusLayout statusLayout = getStatusLayout();
        ConnectivityManager manager = ContextCompat.getSystemService(statusLayout.getContext(), ConnectivityManager.class);
        NetworkInfo info;
        // If there is no ConnectivityManager, the request-error image is shown. If there is one, a
        // missing active network or a disconnected one selects the network-error image.
        if (manager != null && ((info = manager.getActiveNetworkInfo()) == null || !info.isConnected())) {
            showStatus(R.drawable.status_nerwork_ic, R.string.status_layout_error_network, listener);
        } else {
            showStatus(R.drawable.status_error_ic, R.string.status_layout_error_request, listener);
        }
    }

    /**
     * 隐藏状态布局
     */
    default void hideStatus() {
        StatusLayout statusLayout = getStatusLayout();
        // Only this method checks for a null layout; the other defaults dereference it directly.
        if (statusLayout != null && statusLayout.isShow()) {
            statusLayout.hide();
        }
    }

    /**
     * 显示自定义状态布局
     *
     * @param drawable          图标对象
     * @param charSequence      文字内容
     * @param listener          按钮监听
     */
    default void showCustomStatus(Drawable drawable, CharSequence charSequence, View.OnClickListener listener) {
        StatusLayout statusLayout = getStatusLayout();
        // The layout is shown before its contents are set, so each show* call works whether or not
        // it was already visible.
        statusLayout.show();
        statusLayout.setIcon(drawable);
        statusLayout.setHint(charSequence);
        statusLayout.setOnClickListener(listener);
    }

    /**
     * 显示资源状态布局
     *
     * @param id                动画资源
     */
    default void showRawStatus(@RawRes int id) {
        StatusLayout statusLayout = getStatusLayout();
        statusLayout.show();
        statusLayout.setAnimResource(id);
        // Clearing the hint and click listener keeps leftover error text or a retry handler from
        // staying on the loading screen.
        statusLayout.setHint("");
        statusLayout.setOnClickListener(null);
    }

    /**
     * 获取状态布局
     */
    StatusLayout getStatusLayout();
}

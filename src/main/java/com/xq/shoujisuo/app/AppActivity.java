package com.xq.shoujisuo.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.listener.OnHttpListener;

import app.ui.MessageOwner;
import app.ui.TitleBarOwner;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens: finds the layout's title bar and takes its clicks (left goes back),
 * shows toasts through {@link MessageOwner}; the listener of its requests, which toasts a failure.
 */
public abstract class AppActivity extends BaseActivity implements MessageOwner, TitleBarOwner, OnHttpListener<Object> {

    /** Cleared by the time-limit lock before it opens the home screen again. */
    public static boolean ignoreLaunch;
    /** Cleared by the time-out locks before they open the home screen again (nothing reads them). */
    public static boolean isFromPactToFrag;
    public static boolean showSplash;
    /** Set when the settings lock's password window is cancelled (nothing reads it). */
    public static boolean lockCancelled;

    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findTitleBar((ViewGroup) findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
    }

    /** The status bar settings of this screen (ImmersionBar). */
    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = new ImmersionBar(this);
        }
        return statusBarConfig;
    }

    /** Whether the title bar is to be pushed below the status bar; screens that do it themselves answer false. */
    public boolean shouldOffsetStatusBar() {
        return true;
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setTitle(int id) {
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TitleBarOwner.super.setTitle(title);
    }

    public void setTitleIcon(Drawable drawable) {
        if (titleBar != null) {
            titleBar.setTitleIcon(drawable);
        }
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onSucceed(Object result) {}

    @Override
    public void onFail(Exception e) {
        showToast(e.getMessage());
    }
}

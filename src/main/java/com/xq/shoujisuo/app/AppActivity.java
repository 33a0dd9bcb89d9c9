package com.xq.shoujisuo.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.listener.OnHttpListener;

import app.ui.MessageOwner;
import app.ui.TitleBarOwner;

/**
 * Base of the app's screens: finds the layout's title bar and takes its clicks (left goes back),
 * shows toasts through {@link MessageOwner}; the listener of its requests, which toasts a failure.
 */
public abstract class AppActivity extends BaseActivity implements MessageOwner, TitleBarOwner, OnHttpListener<Object> {

    private TitleBar titleBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findTitleBar((ViewGroup) findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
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

package com.xq.shoujisuo.app;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.MessageOwner;

/**
 * Base of the home tabs: loads the layout of {@link #getLayoutId()}, then runs {@link #initView()}
 * and {@link #initData()}; click, handler, resource and toast helpers for the tab and the activity
 * it is attached to.
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment implements View.OnClickListener, MessageOwner {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onClick(View view) {}

    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        return (A) getActivity();
    }

    public <V extends View> V findViewById(int id) {
        return rootView.findViewById(id);
    }

    /** Registers this tab as the click listener of each view. */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /** Runs on the main thread after the delay, unless the tab is destroyed first. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    public Drawable getDrawable(int id) {
        return getContext().getDrawable(id);
    }

    public <S> S getSystemService(Class<S> serviceClass) {
        return getContext().getSystemService(serviceClass);
    }

    @Override
    public void onDestroy() {
        HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }
}

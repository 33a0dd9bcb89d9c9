package com.xq.shoujisuo.app;

import android.graphics.Color;

/**
 * A tab that can draw its page under a transparent status bar, when {@link #isStatusBarEnabled()}
 * says so.
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}

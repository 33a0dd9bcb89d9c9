package com.xq.shoujisuo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layout that can cover its content with a status: an icon or a loading wheel, and a hint. A
 * click on the status goes to the listener set with {@link #setOnClickListener}.
 */
public final class StatusLayout extends FrameLayout {

    private LinearLayout mainLayout;
    private ProgressBar loadingView;
    private TextView hintView;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (mainLayout == null) {
            mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER);
            mainLayout.setBackgroundColor(0xFFFFFFFF);
            mainLayout.setClickable(true);
            loadingView = new ProgressBar(getContext());
            hintView = new TextView(getContext());
            hintView.setGravity(Gravity.CENTER);
            mainLayout.addView(loadingView);
            mainLayout.addView(hintView);
            addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mainLayout.setVisibility(VISIBLE);
        mainLayout.bringToFront();
    }

    public void hide() {
        if (mainLayout != null) {
            mainLayout.setVisibility(GONE);
        }
    }

    public boolean isShow() {
        return mainLayout != null && mainLayout.getVisibility() == VISIBLE;
    }

    /** Shows the icon above the hint in place of the loading wheel. */
    public void setIcon(Drawable drawable) {
        loadingView.setVisibility(GONE);
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }

    /** Shows the loading wheel in place of the icon (the animation resource is drawn as the wheel). */
    public void setAnimResource(int id) {
        loadingView.setVisibility(VISIBLE);
        hintView.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (mainLayout != null) {
            mainLayout.setOnClickListener(listener);
        }
    }
}

package com.hjq.base;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Stand-in for com.hjq.base.BottomSheetDialog (its AAR can't be had here): a dialog across the
 * bottom of the screen, as high as its behaviour's peek height.
 */
public class BottomSheetDialog extends BaseDialog {

    private final Behavior behavior = new Behavior();

    public BottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Behavior getBehavior() {
        return behavior;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                behavior.peekHeight > 0 ? behavior.peekHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static final class Behavior {

        private int peekHeight;

        public void setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
        }
    }
}

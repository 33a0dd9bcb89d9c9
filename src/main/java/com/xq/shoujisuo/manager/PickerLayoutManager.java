package com.xq.shoujisuo.manager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A wheel picker: a vertical list three rows high whose middle row is the picked one. When a drag
 * ends it snaps to the row nearest the middle and reports that row's position.
 */
public final class PickerLayoutManager extends LinearLayoutManager {

    /** Rows in sight at once; the middle one is picked. */
    private static final int VISIBLE_ROWS = 3;

    private int pickedPosition;
    private OnPickerListener listener;

    private PickerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnPickerListener(OnPickerListener listener) {
        this.listener = listener;
    }

    /** The position in the middle row; 0 while the wheel has no rows. */
    public int getPickedPosition() {
        return getChildCount() == 0 ? 0 : pickedPosition;
    }

    public void setPickedPosition(int position) {
        scrollToPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        pickedPosition = position;
        super.scrollToPosition(position);
    }

    /** Three rows high, with room for one row above and below the list so that its ends reach the middle. */
    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        if (getChildCount() > 0) {
            int row = getChildAt(0).getMeasuredHeight();
            ViewGroup list = (ViewGroup) getChildAt(0).getParent();
            int room = row * (VISIBLE_ROWS / 2);
            if (list.getPaddingTop() != room || list.getPaddingBottom() != room) {
                list.setPadding(list.getPaddingLeft(), room, list.getPaddingRight(), room);
                list.setClipToPadding(false);
            }
            heightSize = row * VISIBLE_ROWS;
        }
        super.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int row = Math.max(1, getChildAt(0).getMeasuredHeight());
        int position = Math.min(getChildCount() - 1, Math.round((float) computeVerticalScrollOffset(null) / row));
        scrollToPosition(position);
        if (listener != null) {
            listener.onPicked((RecyclerView) getChildAt(0).getParent(), position);
        }
    }

    public interface OnPickerListener {

        void onPicked(RecyclerView recyclerView, int position);
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public PickerLayoutManager build() {
            return new PickerLayoutManager(context);
        }
    }
}

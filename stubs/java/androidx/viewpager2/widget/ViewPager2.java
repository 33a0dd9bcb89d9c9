package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx's ViewPager2 (an AAR that can't be had here): each item of its adapter is
 * one page of the pager's size; the selected page is shown, a horizontal swipe selects the next or
 * the previous one and tells the registered callbacks.
 */
public class ViewPager2 extends FrameLayout {

    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final Pages pages;
    private int currentItem;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new Pages(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pages.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return pages.getAdapter();
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Private and without animation here; androidx's ViewPager2 has a public setCurrentItem, with
     * or without smooth scrolling.
     */
    private void setCurrentItem(int item) {
        int count = pages.getAdapter() == null ? 0 : pages.getAdapter().getItemCount();
        item = Math.max(0, Math.min(item, count - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        pages.requestLayout();
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(item);
        }
    }

    public abstract static class OnPageChangeCallback {

        public void onPageSelected(int position) {}
    }

    /** The pages side by side, the selected one in view. */
    private final class Pages extends RecyclerView {

        private float downX;

        Pages(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                // Every page is forced to the pager's size; androidx throws IllegalStateException
                // when a page's layout params are not match_parent.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Fewer pages after a data change: the last one stays selected.
            currentItem = Math.max(0, Math.min(currentItem, getChildCount() - 1));
            int width = r - l;
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                int left = (i - currentItem) * width;
                page.layout(left, 0, left + width, b - t);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                return false;
            }
            return event.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Pages do not follow the finger or fling: only a release past a quarter of the width
            // changes the page, unlike androidx.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 4f) {
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                }
            }
            return true;
        }
    }
}

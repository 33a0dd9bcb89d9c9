// Stand-in for androidx.viewpager's ViewPager (its AAR can't be had here): shows the selected page of its adapter.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.hjq.base.FragmentPagerAdapter;

/**
 * A frame that hosts the adapter's fragment pages and shows one at a time (no swiping). The first
 * page is shown when the adapter is set.
 */
public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter<?> adapter;
    private int currentItem;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null adapter detaches the pages from this pager. */
    public void setAdapter(FragmentPagerAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            adapter.setPrimaryItem(this, currentItem);
        }
    }

    /** Positions outside the adapter are ignored. */
    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        currentItem = item;
        adapter.setPrimaryItem(this, item);
    }
}

package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/** Stand-in for androidx's LinearLayoutManager (an AAR that can't be had here): one row after another. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here, unlike androidx, which lays items out from the end; any
        // orientation value is accepted and all but VERTICAL act as horizontal, where androidx
        // throws IllegalArgumentException.
        this.orientation = orientation;
    }

    /** The one RecyclerView makes for app:layoutManager, taking android:orientation from the layout. */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, orientation(context, attrs, defStyleAttr, defStyleRes), false);
    }

    private static int orientation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation}, defStyleAttr, defStyleRes);
        int orientation = array.getInt(0, VERTICAL);
        array.recycle();
        return orientation;
    }

    @Override
    boolean vertical() {
        return orientation == VERTICAL;
    }

    @Override
    void measureCells(int availableCross, int[] content, List<Rect> cells) {
        int main = 0;
        int cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int[] size = measureChild(getChildAt(i), availableCross);
            int along = vertical() ? size[1] : size[0];
            int across = vertical() ? size[0] : size[1];
            cells.add(vertical() ? new Rect(0, main, across, main + along) : new Rect(main, 0, main + along, across));
            main += along;
            cross = Math.max(cross, across);
        }
        content[0] = vertical() ? cross : main;
        content[1] = vertical() ? main : cross;
    }
}

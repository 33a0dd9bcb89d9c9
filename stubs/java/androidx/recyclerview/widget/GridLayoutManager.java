package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

/** Stand-in for androidx's GridLayoutManager (an AAR that can't be had here): rows of equal cells. */
public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Counts below 1 become 1 here; androidx's GridLayoutManager throws
        // IllegalArgumentException instead.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    void measureCells(int availableCross, int[] content, List<Rect> cells) {
        int cell = availableCross < 0 ? -1 : availableCross / spanCount;
        int main = 0;
        int widest = 0;
        for (int start = 0; start < getChildCount(); start += spanCount) {
            int line = 0;
            int end = Math.min(getChildCount(), start + spanCount);
            int[][] sizes = new int[end - start][];
            for (int i = start; i < end; i++) {
                sizes[i - start] = measureChild(getChildAt(i), cell);
                line = Math.max(line, vertical() ? sizes[i - start][1] : sizes[i - start][0]);
                widest = Math.max(widest, vertical() ? sizes[i - start][0] : sizes[i - start][1]);
            }
            for (int i = start; i < end; i++) {
                int across = (cell < 0 ? widest : cell) * (i - start);
                int size = cell < 0 ? widest : cell;
                cells.add(vertical() ? new Rect(across, main, across + size, main + line)
                        : new Rect(main, across, main + line, across + size));
            }
            main += line;
        }
        int cross = (cell < 0 ? widest : cell) * Math.min(spanCount, Math.max(1, getChildCount()));
        content[0] = vertical() ? cross : main;
        content[1] = vertical() ? main : cross;
    }
}

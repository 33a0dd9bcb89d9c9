/*
 * Gives every RecyclerView item the same spacing on all four sides. The spacing is in pixels,
 * given directly or read from a dimension resource.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration  extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemOffsetDecoration(Context context,@DimenRes int spacingDimen) {
        // getDimensionPixelSize turns the dimension into whole pixels before the pixel constructor
        // runs.
        this(context.getResources().getDimensionPixelSize(spacingDimen));
    }
    public ItemOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Each item gets the full spacing on every side, so neighbours end up 2 * spacing apart: 8 px
     * spacing leaves 16 px between items and 8 px at the edges.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //此处是将item顶出一定的间距，做他想也可用此基础上绘制divider
        outRect.set(spacing, spacing, spacing, spacing);

    }
}

package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.xq.shoujisuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx's RecyclerView (an AAR that can't be had here): creates and binds one row
 * for each item of its adapter, lets its layout manager place them (the one set or named by the
 * layout's app:layoutManager; a vertical list when there is none) and scrolls them by touch.
 */
public class RecyclerView extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastTouch;
    private float downTouch;
    /** Set by notifyDataSetChanged: the rows are made again at the next measure, from the data as it is then. */
    private boolean stale;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The layout's app:layoutManager names the class of the layout manager, made with these attributes. */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.layoutManager});
        String name = array.getString(0);
        array.recycle();
        if (name != null) {
            try {
                // Uses the attribute's value as a full class name and needs the four-argument
                // constructor; androidx also expands names starting with a dot or without a
                // package and falls back to a no-argument constructor.
                setLayoutManager((LayoutManager) Class.forName(name)
                        .getConstructor(Context.class, AttributeSet.class, int.class, int.class)
                        .newInstance(context, attrs, 0, 0));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not make the layout manager " + name, e);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null layout manager throws NullPointerException here, while androidx accepts null.
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        // Never null in this stub: a vertical LinearLayoutManager is made on first use, where
        // androidx returns null until one is set.
        if (layoutManager == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return layoutManager;
    }

    public void scrollToPosition(int position) {
        getLayoutManager().scrollToPosition(position);
    }

    public int getScrollState() {
        return scrollState;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        // Every item gets its own holder and view at once, with nothing recycled; androidx creates
        // and binds only the rows it lays out.
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
                holders.add(holder);
                addView(holder.itemView);
                bind(position);
            }
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void bind(int position) {
        if (position >= 0 && position < holders.size()) {
            ViewHolder holder = holders.get(position);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stale) {
            stale = false;
            rebuild();
        }
        getLayoutManager().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getLayoutManager().onLayoutChildren(new Recycler(), new State());
    }

    void setMeasured(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downTouch = lastTouch = along(event);
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(along(event) - downTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = along(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the return to idle reaches onScrollStateChanged here; androidx also reports
                // the start of a drag.
                scrollState = SCROLL_STATE_DRAGGING;
                getLayoutManager().scrollBy((int) (lastTouch - along(event)));
                lastTouch = along(event);
                return true;
            // Release ends the scroll at once: there is no fling or settling state, unlike
            // androidx.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollState != SCROLL_STATE_IDLE) {
                    scrollState = SCROLL_STATE_IDLE;
                    getLayoutManager().onScrollStateChanged(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float along(MotionEvent event) {
        return getLayoutManager().canScrollHorizontally() ? event.getX() : event.getY();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params) : new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {}

        public final void notifyDataSetChanged() {
            for (RecyclerView view : recyclerViews) {
                view.rebuild();
                view.stale = true;
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : recyclerViews) {
                // Rebinds at once, where androidx schedules the rebind for the next layout pass.
                view.bind(position);
            }
        }
    }

    /** Kept for the layout managers' signatures: every row stays attached. */
    public static final class Recycler {}

    /** Kept for the layout managers' signatures. */
    public static final class State {}

    /** Spacing around a row; by default none. */
    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Places the rows. The subclasses give the rows' cells; this class keeps the scroll offset
     * along the main axis and measures the list as the rows need.
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;
        int offset;
        private int pendingPosition = -1;

        /** The cells of the rows, one Rect a row, before scrolling and padding; fills {@code content}. */
        abstract void measureCells(int availableCross, int[] content, List<Rect> cells);

        abstract boolean vertical();

        public boolean canScrollHorizontally() {
            return !vertical();
        }

        private final List<Rect> cells = new ArrayList<>();
        private final int[] content = new int[2];

        void onMeasure(int widthSpec, int heightSpec) {
            RecyclerView view = recyclerView;
            int padX = view.getPaddingLeft() + view.getPaddingRight();
            int padY = view.getPaddingTop() + view.getPaddingBottom();
            int cross = vertical() ? MeasureSpec.getSize(widthSpec) - padX : MeasureSpec.getSize(heightSpec) - padY;
            if (MeasureSpec.getMode(vertical() ? widthSpec : heightSpec) == MeasureSpec.UNSPECIFIED) {
                cross = -1;
            }
            cells.clear();
            measureCells(cross, content, cells);
            int width = View.resolveSize(content[0] + padX, widthSpec);
            int height = View.resolveSize(content[1] + padY, heightSpec);
            setMeasuredDimension(width, height);
        }

        /** Measures a row for a cell of the given size along the cross axis (-1: its own). */
        int[] measureChild(View child, int cross) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int crossMargins = vertical() ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int crossSpec = cross < 0
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cross, MeasureSpec.EXACTLY), crossMargins,
                            vertical() ? lp.width : lp.height);
            int mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical()) {
                child.measure(crossSpec, mainSpec);
            } else {
                child.measure(mainSpec, crossSpec);
            }
            return new int[]{child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin};
        }

        public void setMeasuredDimension(int widthSize, int heightSize) {
            recyclerView.setMeasured(widthSize, heightSize);
        }

        public void onLayoutChildren(Recycler recycler, State state) {
            RecyclerView view = recyclerView;
            if (pendingPosition >= 0 && pendingPosition < cells.size()) {
                Rect cell = cells.get(pendingPosition);
                offset = vertical() ? cell.top : cell.left;
                pendingPosition = -1;
            }
            offset = Math.max(0, Math.min(offset, maxOffset()));
            for (int i = 0; i < view.getChildCount() && i < cells.size(); i++) {
                View child = view.getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                Rect cell = cells.get(i);
                int left = view.getPaddingLeft() + cell.left + lp.leftMargin - (vertical() ? 0 : offset);
                int top = view.getPaddingTop() + cell.top + lp.topMargin - (vertical() ? offset : 0);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }

        int maxOffset() {
            RecyclerView view = recyclerView;
            int viewport = vertical() ? view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
                    : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            return Math.max(0, (vertical() ? content[1] : content[0]) - viewport);
        }

        void scrollBy(int delta) {
            offset += delta;
            onLayoutChildren(new Recycler(), new State());
        }

        public void scrollToPosition(int position) {
            pendingPosition = position;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        public void onScrollStateChanged(int state) {}

        public int computeVerticalScrollOffset(State state) {
            return vertical() ? offset : 0;
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView.getChildAt(index);
        }

        public int getPaddingTop() {
            return recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return recyclerView.getPaddingBottom();
        }
    }
}

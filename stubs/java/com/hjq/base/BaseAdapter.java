/*
 * Wires clicks when each row is bound. Every registered child-click id is looked up in the row and
 * given a listener before the holder binds itself. Whole-row clicks go through the holder, which
 * ignores positions below zero. The RecyclerView this adapter was last attached to is kept so it
 * can be passed to both kinds of listener.
 */
package com.hjq.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.hjq.base.BaseAdapter (its AAR can't be had here): a RecyclerView adapter whose
 * view holders inflate their own layout, bind themselves and report item clicks.
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        for (int i = 0; i < childClickListeners.size(); i++) {
            OnChildClickListener listener = childClickListeners.valueAt(i);
            View child = holder.findViewById(childClickListeners.keyAt(i));
            if (child != null) {
                child.setOnClickListener(v -> listener.onChildClick(recyclerView, v, holder.getLayoutPosition()));
            }
        }
        holder.onBindView(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Reports clicks on the view of that id inside each row. */
    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(int layoutId) {
            this(LayoutInflater.from(getContext()).inflate(layoutId, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public abstract void onBindView(int position);

        public final <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null && getLayoutPosition() >= 0) {
                itemClickListener.onItemClick(recyclerView, view, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {

        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}

/*
 * Each page is its own RecyclerView with a four-column grid and an AppInfoAdapter, made in
 * onCreateViewHolder. onBindViewHolder cuts the page's slice out of the shared app list and hands
 * a copy to that page's adapter. updateData swaps the list and the page size and rebinds every
 * page. A tap is resolved through the page's adapter, so the package comes from the page's own
 * slice.
 */
package com.xq.shoujisuo.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.bean.AppBean;
import lib.floating.window.listener.app.AppLaunchListener;

/**
 * The kid launcher's pages: the apps split into pages of {@code perPage}, each page a grid of four
 * columns. Tapping an app hands its package to the {@link AppLaunchListener}.
 */
public final class KidAppPagerAdapter extends RecyclerView.Adapter<KidAppPagerAdapter.PageHolder> {

    private static final int COLUMNS = 4;

    private final AppLaunchListener listener;
    private List<AppBean> apps;
    private int perPage;

    public KidAppPagerAdapter(List<AppBean> apps, int perPage, AppLaunchListener listener) {
        this.apps = apps;
        this.perPage = perPage;
        this.listener = listener;
    }

    public void updateData(List<AppBean> apps, int perPage) {
        this.apps = apps;
        this.perPage = perPage;
        notifyDataSetChanged();
    }

    /** Pages needed for the apps; a page size under one row (0) puts them all on one page. */
    @Override
    public int getItemCount() {
        if (perPage <= 0) {
            return apps.isEmpty() ? 0 : 1;
        }
        // Ceiling division: 10 apps at 8 per page gives (10 + 7) / 8 = 2 pages.
        return (apps.size() + perPage - 1) / perPage;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView grid = new RecyclerView(parent.getContext());
        // MATCH_PARENT lets each page fill the pager.
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(), COLUMNS));
        return new PageHolder(grid);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        // At 8 per page, page 1 covers indices 8 to min(10, 16) = 10, the last two apps. With a
        // page size of 0 or less, the single page takes the whole list.
        int from = perPage <= 0 ? 0 : position * perPage;
        int to = perPage <= 0 ? apps.size() : Math.min(apps.size(), from + perPage);
        // subList is a view backed by the shared list, so it is copied before the page keeps it.
        holder.adapter.setData(new ArrayList<>(apps.subList(from, to)));
    }

    public final class PageHolder extends RecyclerView.ViewHolder {

        private final AppInfoAdapter adapter;

        PageHolder(RecyclerView grid) {
            super(grid);
            adapter = new AppInfoAdapter(grid.getContext());
            // The position counts within this page only, so the item is looked up in the page's
            // adapter, not in the full list.
            adapter.setOnItemClickListener((recyclerView, itemView, position) ->
                    listener.launchApp(adapter.getItem(position).getPackageName()));
            grid.setAdapter(adapter);
        }
    }
}

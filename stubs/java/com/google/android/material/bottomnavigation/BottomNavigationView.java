// Stand-in for material's BottomNavigationView (its AAR can't be had here): a bar of the items of the menu given by the layout's app:menu.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.xq.shoujisuo.R;

/**
 * One child view per menu item, whose id is the item's id. Tapping an item, or
 * {@link #setSelectedItemId(int)}, asks the listener; the item becomes the selected one when the
 * listener returns true.
 */
public class BottomNavigationView extends LinearLayout {

    private static final ColorStateList ITEM_TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1E88E5, 0xFF757575});

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        PopupMenu popupMenu = new PopupMenu(context, this);
        menu = popupMenu.getMenu();
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.menu});
        int menuId = array.getResourceId(0, 0);
        array.recycle();
        if (menuId != 0) {
            popupMenu.getMenuInflater().inflate(menuId, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView itemView = new TextView(context);
            itemView.setId(item.getItemId());
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            itemView.setTextColor(ITEM_TEXT_COLORS);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            itemView.setOnClickListener(v -> selectItem(item));
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (menu.size() > 0) {
            markSelected(menu.getItem(0).getItemId());
        }
    }

    public Menu getMenu() {
        return menu;
    }

    /** Tints the item icons; null shows them in their own colours. */
    public void setItemIconTintList(ColorStateList tint) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setCompoundDrawableTintList(tint);
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            selectItem(item);
        }
    }

    private void selectItem(MenuItem item) {
        if (listener == null || listener.onNavigationItemSelected(item)) {
            markSelected(item.getItemId());
        }
    }

    private void markSelected(int itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == itemId);
        }
    }

    public interface OnNavigationItemSelectedListener {

        boolean onNavigationItemSelected(MenuItem item);
    }
}

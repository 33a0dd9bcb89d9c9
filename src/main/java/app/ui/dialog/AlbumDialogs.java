/*
 * Shows a bottom-sheet list of albums. A tap moves the selection to that row, redraws the list,
 * then after a 300 ms pause reports the choice to an optional listener and closes. AlbumDialog
 * owns the RecyclerView and its AlbumAdapter, and setAlbums fills the adapter and scrolls to the
 * preselected entry. Each AlbumItem carries the selected flag, which both the click handler and
 * the row binding read.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.BottomSheetDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import com.app.base.data.image.ImageLoader;

import java.util.List;

public final class AlbumDialogs {

    /**
     * 专辑选择对话框
     */
    public static final class AlbumDialog
            extends BaseDialog.Builder<AlbumDialog>
            implements BaseAdapter.OnItemClickListener {

        private final RecyclerView albumList;
        private final AlbumAdapter albumAdapter;

        private OnAlbumSelectListener listener;

        public AlbumDialog(Context context) {
            super(context);

            setContentView(R.layout.album_dialog);

            albumList = findViewById(R.id.rv_album_list);
            albumAdapter = new AlbumAdapter(context);

            albumAdapter.setOnItemClickListener(this);
            albumList.setAdapter(albumAdapter);
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // With no data set yet, the tap is ignored.
            List<AlbumItem> data = albumAdapter.getData();
            if (data == null) {
                return;
            }
            // Clears only the first selected item it finds, so a single selection remains only if
            // the list came in with at most one selected.
            for(AlbumItem item : data){
                if(item.isSelected()){
                    item.setSelected(false);
                    break;
                }
            }
            albumAdapter.getItem(position).setSelected(true);
            // A full refresh redraws both the old and the new check mark.
            albumAdapter.notifyDataSetChanged();
            // The 300 ms delay lets the new check mark appear before the dialog closes; the item
            // is looked up again by position when the delay ends.
            postDelayed(() -> notifySelection(position), 300);
        }

        /**
         * Dismisses whether or not a listener is set.
         */
        private void notifySelection(int position){
            if (listener != null) {
                listener.onAlbumSelected(getDialog(), position, albumAdapter.getItem(position));
            }
            dismiss();
        }

        /**
         * Expects a non-null list, since size() is read after the list goes to the adapter;
         * scrolls to the first selected entry, e.g. a list with index 7 selected opens at row 7.
         */
        public AlbumDialog setAlbums(List<AlbumItem> albums){
            albumAdapter.setData(albums);
            for(int i=0;i<albums.size();i++){
                if(albums.get(i).isSelected()){
                    albumList.scrollToPosition(i);
                    break;
                }
            }
            return this;
        }

        public AlbumDialog setOnAlbumSelectListener(OnAlbumSelectListener listener){
            this.listener = listener;
            return this;
        }

        /**
         * 底部弹出特效
         */
        @NonNull
        @Override
        public BaseDialog createDialog(@NonNull Context context, int theme) {
            BottomSheetDialog mDialog = new BottomSheetDialog(context, theme);
            // Peek height is half the screen height in pixels, e.g. 1200 on a display 2400 pixels
            // high.
            mDialog.getBehavior().setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);//设置弹出高度
            return mDialog;
        }
    }

    /**
     * 专辑适配器
     */
    public static final class AlbumAdapter
            extends AppAdapter<AlbumItem> {

        /**
         * Private, so only code inside AlbumDialogs, here AlbumDialog, creates it.
         */
        private AlbumAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is a single row type; viewType is not used.
            return new AlbumViewHolder();
        }

        public final class AlbumViewHolder
                extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final ImageView icon;
            private final TextView name;
            private final TextView remark;
            private final CheckBox check;

            private AlbumViewHolder() {
                super(R.layout.album_item);
                icon = findViewById(R.id.iv_album_icon);
                name = findViewById(R.id.tv_album_name);
                remark = findViewById(R.id.tv_album_remark);
                check = findViewById(R.id.rb_album_check);
            }

            @Override
            public void onBindView(int position) {
                AlbumItem item = getItem(position);
                ImageLoader.with(getContext())
                        .asBitmap()
                        .load(item.getIcon())
                        .into(icon);
                name.setText(item.getName());
                remark.setText(item.getRemark());
                check.setChecked(item.isSelected());
                // INVISIBLE rather than GONE keeps the check box's space, so selected and
                // unselected rows lay out alike.
                check.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    public interface OnAlbumSelectListener {
        /**
         * pos is the adapter index of the tapped row, and item is the entry at that index when the
         * callback fires.
         */
        void onAlbumSelected(BaseDialog dialog, int pos, AlbumItem item);
    }


    /**
     * Plain holder for one row; icon is passed as-is to ImageLoader, and only name and selected
     * can change after construction.
     */
    public static class AlbumItem {
        private String icon;
        private String name;
        private String remark;
        private boolean selected;

        public AlbumItem(String icon , String name, String remark, boolean selected) {
            this.icon = icon;
            this.name = name;
            this.remark = remark;
            this.selected = selected;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}

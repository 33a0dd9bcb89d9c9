package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

/**
 * The rows of a wheel picker: one text a row.
 */
public final class PickerAdapter extends AppAdapter<String> {

    public PickerAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PickerViewHolder();
    }

    private final class PickerViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView pickerView;

        private PickerViewHolder() {
            super(R.layout.picker_item);
            pickerView = findViewById(R.id.tv_picker_name);
        }

        @Override
        public void onBindView(int position) {
            pickerView.setText(getItem(position));
        }
    }
}

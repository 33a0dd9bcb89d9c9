/*
 * Shows a dialog with a three-column grid of eight day names and reports the picked days as sorted
 * indices. Position 0 is "每天" (every day), followed by the seven weekdays. PeriodDialog keeps the
 * chosen names in selectedDays, while DayAdapter keeps a set of highlighted positions that its
 * view holders read when binding. Because the index parseDayIndex gives a name equals its grid
 * position, both can address the same item. Item clicks keep the every-day entry apart from single
 * weekdays. Confirm turns names into indices for OnPeriodSelectedListener, and setSelectedPeriod
 * preloads both selections from a "、"-separated string.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.ToastUtils;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.aop.SingleClick;
import com.xq.shoujisuo.app.AppAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择周期对话框
 */
public final class SetTimePeriodDialog {

    public interface OnPeriodSelectedListener {

        /**
         * 选定日期后回调
         */
        void onConfirm(BaseDialog dialog, List<Integer> selectIndices);

        /**
         * Optional; the default does nothing, so implementers may handle only confirmation.
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class PeriodDialog extends CommonDialog.Builder<PeriodDialog>
            implements BaseAdapter.OnItemClickListener {

        private final RecyclerView recyclerView;

        /**
         * The order is fixed: position i here is the index parseDayIndex returns for the same
         * name.
         */
        private final List<String> dayNames;    // 这个定值

        /**  用于存储选择的日期  */
        private final List<String> selectedDays;
        private final DayAdapter dayAdapter;

        private SetTimePeriodDialog.OnPeriodSelectedListener listener;


        public PeriodDialog(Context context) {
            super(context);

            setCustomView(R.layout.period_dialog);
            setTitle(R.string.period);

            recyclerView = findViewById(R.id.rv_date_list);
            dayNames = new ArrayList<>();
            selectedDays = new ArrayList<>();

            // Default selection, so confirming without any click yields the index list [0].
            selectedDays.add("每天");

            dayNames.add("每天");
            dayNames.add("周一");
            dayNames.add("周二");
            dayNames.add("周三");
            dayNames.add("周四");
            dayNames.add("周五");
            dayNames.add("周六");
            dayNames.add("周日");

            dayAdapter = new SetTimePeriodDialog.DayAdapter(getContext());
            // Three columns lay the eight entries out in rows of 3, 3 and 2.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

            dayAdapter.setData(dayNames);
            dayAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(dayAdapter);

        }

        /**
         * 点击事件
         */
        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

            // A click on a day already chosen unselects it; otherwise conflicts are cleared and
            // the day is added. Example: with [周一, 周三] chosen, clicking position 0 clears both and
            // leaves [每天]; with [每天] chosen, clicking 周二 drops 每天 and leaves [周二].
            if (selectedDays.contains(dayAdapter.getData().get(position))){
                selectedDays.remove(dayAdapter.getData().get(position));
                itemView.setSelected(false);
            } else {
                if (position == 0 && !selectedDays.isEmpty()){
                    // 选中 每天  其他禁用
                    selectedDays.clear();
                    // Clears every highlight in the adapter; toggleItem then re-adds position 0,
                    // since the set is now empty.
                    dayAdapter.clearSelection();
                    dayAdapter.toggleItem(0);
                } else if (position != 0 && selectedDays.contains(dayAdapter.getData().get(0))){
                    selectedDays.remove(dayAdapter.getData().get(0));
                    // Unhighlights position 0 in the adapter; the clicked item is highlighted
                    // through its own view below.
                    dayAdapter.setItemSelected(0, false);
                }
                selectedDays.add(dayAdapter.getData().get(position));
                itemView.setSelected(true);
            }

            Log.i("chooseList", selectedDays.toString()+selectedDays.size());
        }


        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm){
                // Confirmation needs both a listener and at least one day; otherwise only the
                // toast is shown.
                if (listener != null && selectedDays.size() > 0) {

                    // 排序，保证选天的顺序
                    List<Integer> selectIndices = new ArrayList<>();
                    for (String day: selectedDays) {
                        int idx = parseDayIndex(day);
                        selectIndices.add(idx);
                    }
                    // Names are stored in click order, so sorting gives ascending indices. For
                    // example, clicks on 周五 then 周一 give [5, 1], sorted to [1, 5]. A name outside
                    // the table contributes -1.
                    Collections.sort(selectIndices);

                    listener.onConfirm(getDialog(), selectIndices);
                    autoDismiss();
                } else {
                    ToastUtils.show("至少选择一项");
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }

        public SetTimePeriodDialog.PeriodDialog setPeriodListener(SetTimePeriodDialog.OnPeriodSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public SetTimePeriodDialog.PeriodDialog setSelectedPeriod(String selectedPeriod) {
            // The adapter parses the same text into highlight positions, with an empty string
            // highlighting only position 0.
            dayAdapter.setSelectionText(selectedPeriod);

            // An empty string keeps the current selectedDays, which is the default "每天" if nothing
            // changed it. Otherwise the list is replaced by the pieces: "周一、周三" gives [周一, 周三]
            // here and {1, 3} in the adapter.
            if (!"".equals(selectedPeriod)){
                String[] daysArr = selectedPeriod.split("、");

                Log.i("onBindView", " str" + selectedPeriod + " str[]" + daysArr[0] + " " + daysArr.length);
                selectedDays.clear();
                for (String s : daysArr) {
                    selectedDays.add(s);
                }
            }
            return this;
        }

        /**
         * Public wrapper so DayAdapter can use the same name-to-index table.
         */
        public static int dayNameToIndex(String periodName) {
            return parseDayIndex(periodName);
        }

        /**
         * Maps a day name to its grid position: 0 for every day and 1 to 7 for 周一 to 周日. Any other
         * text returns -1.
         */
        private static int parseDayIndex(String dayName) {

            switch (dayName) {
                case "每天":
                    return 0;
                case "周一":
                    return 1;
                case "周二":
                    return 2;
                case "周三":
                    return 3;
                case "周四":
                    return 4;
                case "周五":
                    return 5;
                case "周六":
                    return 6;
                case "周日":
                    return 7;
                default:
                    return -1;
            }
        }
    }

    public static final class DayAdapter extends AppAdapter<String> {

        /**
         * Positions currently highlighted; onBindView reads it for each item.
         */
        private Set<Integer> selectedSet = new HashSet<>();
        private String selectionText = "";

        private OnSelectionChangedListener listener;

        private DayAdapter(Context c) {
            super(c);
        }

        /**
         * Rebuilds selectedSet from selectionText, skipping names that map to -1; empty or null
         * text selects position 0 only.
         */
        private void parseSelectionText() {
            selectedSet.clear();
            if (!TextUtils.isEmpty(selectionText)) {
                String[] separated = selectionText.split("、");
                for (String s : separated) {
                    int day = SetTimePeriodDialog.PeriodDialog.dayNameToIndex(s);
                    if (day >= 0) {
                        selectedSet.add(day);
                    }
                }
            } else {
                // selected = 0, 默认选中 每天
                selectedSet.add(0);
            }
        }

        public void setSelectionText(String selectionText) {
            this.selectionText = selectionText;
            parseSelectionText();
            notifyDataSetChanged();
        }

        public void clearSelection() {
            selectedSet.clear();
            notifyDataSetChanged();
            if (listener != null) {
                // Listeners get a copy, so they cannot change the adapter's own set.
                listener.onSelectionChanged(new HashSet<>(selectedSet));
            }
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder();
        }

        public Set<Integer> getSelectedDays() {
            return new HashSet<>(selectedSet);
        }

        /**
         * Uses the day index as the adapter position for notifyItemChanged, which matches because
         * indices follow the dayNames order.
         */
        public void setItemSelected(int day, boolean selected) {
            if (selected) {
                selectedSet.add(day);
            } else {
                selectedSet.remove(day);
            }
            notifyItemChanged(day);
            if (listener != null) {
                listener.onSelectionChanged(new HashSet<>(selectedSet));
            }
        }

        /**
         * Flips one position's membership; PeriodDialog calls it only right after clearSelection,
         * where it always adds.
         */
        public void toggleItem(int day) {
            if (selectedSet.contains(day)) {
                selectedSet.remove(day);
            } else {
                selectedSet.add(day);
            }
            notifyItemChanged(day);
            if (listener != null) {
                listener.onSelectionChanged(new HashSet<>(selectedSet));
            }
        }


        public interface OnSelectionChangedListener {
            void onSelectionChanged(Set<Integer> selectedDays);
        }

        /**
         * An inner class, so binding reads the adapter's selectedSet and items directly.
         */
        public final class DayViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            private final ShapeButton dayButton;

            public DayViewHolder() {
                super(R.layout.day_item);
                dayButton = findViewById(R.id.tv_day_name);
            }

            @Override
            public void onBindView(int position) {
                // 设置选中状态和按钮文本
                dayButton.setSelected(selectedSet.contains(position));
                dayButton.setText(getItem(position));
            }
        }
    }
}

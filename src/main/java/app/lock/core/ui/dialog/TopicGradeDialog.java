/*
 * Shows a picker list of grades inside the common dialog frame and reports the picked index to a
 * listener. The constructor inflates the custom layout into the frame, fills a PickerAdapter with
 * Constant.GRADES and binds a PickerLayoutManager to the list. The confirm button reads the
 * manager's picked position, so the reported grade is a position in that same list. Cancel and
 * confirm both dismiss first, and with no listener set nothing else happens.
 */
package app.lock.core.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.CommonDialog;

import com.hjq.base.BaseDialog;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.manager.PickerLayoutManager;
import com.xq.shoujisuo.ui.adapter.PickerAdapter;
import com.xq.shoujisuo.utils.Constant;

/**
 * 答题年级选择对话框：一列年级（Constant.GRADES），选中的位置即年级序号
 */
public final class TopicGradeDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        private final PickerLayoutManager gradeLayoutManager;
        private final RecyclerView gradeList;

        private Listener listener;

        public Builder(Context context, boolean cancelable) {
            super(context);
            setCustomView(R.layout.topic_grade_dialog);
            setCancelable(cancelable);

            // findViewById only finds the list after setCustomView has inflated the layout into
            // the frame, so this order must hold.
            gradeList = findViewById(R.id.rv_grade_level);
            PickerAdapter gradeAdapter = new PickerAdapter(context);
            gradeAdapter.setData(Constant.GRADES);
            gradeLayoutManager = new PickerLayoutManager.Builder(context).build();
            gradeList.setLayoutManager(gradeLayoutManager);
            gradeList.setAdapter(gradeAdapter);
        }

        /** Scrolls the list to the grade with this index. */
        public Builder setDefaultValue(int grade) {
            // grade is a list position; for example, 2 scrolls to the third entry of
            // Constant.GRADES.
            gradeList.scrollToPosition(grade);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss();
                if (listener != null) {
                    listener.onSelected(getDialog(), gradeLayoutManager.getPickedPosition());
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }
    }

    public interface Listener {

        /** grade is the index into Constant.GRADES. */
        void onSelected(BaseDialog dialog, int grade);

        void onCancel(BaseDialog dialog);
    }
}

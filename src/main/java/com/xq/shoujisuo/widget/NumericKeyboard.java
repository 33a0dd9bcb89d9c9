package com.xq.shoujisuo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A numeric keypad: keys 1 to 9 in three rows, then a bottom row of a left key, 0 and a right
 * key. A key press reports the digit, or -2 for the right key, to the listener. The right key is
 * shown as delete by {@link #initKeyboard()} and as cancel by {@link #setupKeys()}; without either
 * the bottom corners stay empty.
 */
public class NumericKeyboard extends LinearLayout {

    /** The code of the right key of the bottom row. */
    private static final int KEY_BACK = -2;

    private final TextView leftKey;
    private final TextView rightKey;

    private KeyboardListener listener;

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
        TextView[] keys = new TextView[labels.length];
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(Color.parseColor("#333333"));
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            key.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
            key.setText(labels[i]);
            if (!labels[i].isEmpty()) {
                int digit = Integer.parseInt(labels[i]);
                key.setOnClickListener(v -> press(digit));
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            keys[i] = key;
        }
        leftKey = keys[9];
        rightKey = keys[11];
    }

    /** Sets the keypad up for entering a new password: the right key deletes the last digit. */
    public void initKeyboard() {
        setRightKey("删除");
    }

    /** Sets the keypad up for the password window: the right key cancels. */
    public void setupKeys() {
        setRightKey("取消");
    }

    /**
     * Marks the left key of the bottom row as fingerprint. The callers take digits and -2 only,
     * so it only shows that fingerprint unlock is on.
     */
    public void showFingerprintKey() {
        leftKey.setText("指纹");
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setOnNumberClickListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setOnDigitListener(OnDigitListener listener) {
        this.listener = listener::appendDigit;
    }

    private void setRightKey(String label) {
        rightKey.setText(label);
        rightKey.setOnClickListener(v -> press(KEY_BACK));
    }

    private void press(int key) {
        if (listener != null) {
            listener.onKeyClick(key);
        }
    }

    public interface KeyboardListener {

        /** key is the digit, or -2 for the right key of the bottom row. */
        void onKeyClick(int key);
    }

    public interface OnDigitListener {

        void appendDigit(int digit);
    }
}

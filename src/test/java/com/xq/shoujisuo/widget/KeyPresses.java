package com.xq.shoujisuo.widget;

import android.view.ViewGroup;
import android.widget.TextView;

/** Taps keys of a {@link NumericKeyboard} by their labels, as a finger does. */
public final class KeyPresses {

    private KeyPresses() {}

    /** Taps each digit of {@code digits} in turn. */
    public static void type(NumericKeyboard keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            tap(keyboard, String.valueOf(digit));
        }
    }

    /** Taps the key labelled {@code label}, e.g. "删除" or "取消". */
    public static void tap(NumericKeyboard keyboard, String label) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                TextView key = (TextView) row.getChildAt(k);
                if (label.contentEquals(key.getText())) {
                    key.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}

package com.xq.shoujisuo.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框联动：所有输入框都有内容时主按钮才可用，可用与否可用透明度区分
 */
public final class InputTextHelper implements TextWatcher {

    private final List<TextView> views = new ArrayList<>();
    private View main;
    private boolean alpha;

    private InputTextHelper() {}

    public static InputTextHelper with(Activity activity) {
        return new InputTextHelper();
    }

    public InputTextHelper addView(TextView view) {
        views.add(view);
        return this;
    }

    public InputTextHelper setMain(View main) {
        this.main = main;
        return this;
    }

    /** Dims the main view while it is disabled. */
    public InputTextHelper setAlpha(boolean alpha) {
        this.alpha = alpha;
        return this;
    }

    public InputTextHelper build() {
        for (TextView view : views) {
            view.addTextChangedListener(this);
        }
        afterTextChanged(null);
        return this;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled = true;
        for (TextView view : views) {
            enabled &= !TextUtils.isEmpty(view.getText());
        }
        main.setEnabled(enabled);
        if (alpha) {
            main.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}

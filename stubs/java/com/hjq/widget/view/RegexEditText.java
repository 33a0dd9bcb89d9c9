package com.hjq.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Stand-in for com.hjq.widget's RegexEditText (its AAR can't be had here): an edit field (the layout sets its input type). */
public class RegexEditText extends EditText {

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

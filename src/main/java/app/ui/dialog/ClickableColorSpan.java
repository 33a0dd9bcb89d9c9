package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text: drawn in the given colour without underline; a tap goes to its click listener.
 */
public class ClickableColorSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener listener;

    public ClickableColorSpan(Context context, String url, String color) {
        this.color = Color.parseColor(color);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(false);
    }
}

package lib.floating.window.touch;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Drags an overlay window with the finger: moves its layout params and updates the window. A
 * touch that does not move stays a click. With {@code stickToEdge} the window goes back to its
 * gravity's edge when let go.
 */
public class FloatingTouchListener implements View.OnTouchListener {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final boolean stickToEdge;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatingTouchListener(WindowManager windowManager, WindowManager.LayoutParams params) {
        this(windowManager, params, false);
    }

    public FloatingTouchListener(WindowManager windowManager, WindowManager.LayoutParams params, boolean stickToEdge) {
        this.windowManager = windowManager;
        this.params = params;
        this.stickToEdge = stickToEdge;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                dragging = true;
                // With right or bottom gravity, x and y count from that edge, so they grow the
                // other way.
                int horizontal = Gravity.getAbsoluteGravity(params.gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                params.x = startX + (int) (horizontal == Gravity.RIGHT ? -dx : dx);
                params.y = startY + (int) ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -dy : dy);
                windowManager.updateViewLayout(view, params);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && stickToEdge) {
                    params.x = 0;
                    windowManager.updateViewLayout(view, params);
                }
                return dragging;
            default:
                return false;
        }
    }
}

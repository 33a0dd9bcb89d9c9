/*
 * The builder collects settings and applies them all at once in create(), which moves the already
 * inflated content view into a new dialog. The id-based text and click helpers look views up in
 * that content view, so setContentView must come first. show() creates the dialog on first use. It
 * skips showing when the activity, found by unwrapping context wrappers, is finishing. Show and
 * dismiss listeners run from copies of their lists.
 */
package com.hjq.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.hjq.base.BaseDialog (its AAR can't be had here): a dialog built by a
 * {@link Builder} from a content layout, with click, key, show and dismiss listeners.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setAnimStyle(int id) {
        getWindow().setWindowAnimations(id);
    }

    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private final Context context;
        private BaseDialog dialog;
        private View contentView;
        private int animStyle = -1;
        private int gravity = Gravity.NO_GRAVITY;
        private boolean cancelable = true;
        private boolean backgroundDimEnabled = true;
        private final List<OnShowListener> showListeners = new ArrayList<>();
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();
        private OnKeyListener keyListener;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public B setContentView(int id) {
            contentView = LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setAnimStyle(int id) {
            animStyle = id;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setBackgroundDimEnabled(boolean enabled) {
            backgroundDimEnabled = enabled;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setText(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> B setOnClickListener(int id, OnClickListener<V> listener) {
            V view = findViewById(id);
            view.setOnClickListener(v -> listener.onClick(dialog, view));
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnClickListener(int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this);
            }
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnClickListener(View... views) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnKeyListener(OnKeyListener listener) {
            keyListener = listener;
            return (B) this;
        }

        /** Whether a touch outside closes the dialog; one that can't be cancelled never closes so. */
        @SuppressWarnings("unchecked")
        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addOnShowListener(OnShowListener listener) {
            showListeners.add(listener);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addOnDismissListener(OnDismissListener listener) {
            dismissListeners.add(listener);
            return (B) this;
        }

        protected BaseDialog createDialog(Context context, int themeId) {
            return new BaseDialog(context, themeId);
        }

        public BaseDialog create() {
            dialog = createDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // NO_GRAVITY, the default, centres the window.
            window.setGravity(gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : gravity);
            if (!backgroundDimEnabled) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // The default of -1 leaves the theme's window animations in place.
            if (animStyle > 0) {
                dialog.setAnimStyle(animStyle);
            }
            dialog.setOnShowListener(d -> {
                for (OnShowListener listener : new ArrayList<>(showListeners)) {
                    listener.onShow(dialog);
                }
            });
            dialog.setOnDismissListener(d -> {
                for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
                    listener.onDismiss(dialog);
                }
            });
            if (keyListener != null) {
                // The key code is not passed on: the listener gets only the dialog and the event,
                // and its return value tells whether the key was consumed.
                dialog.setOnKeyListener((d, keyCode, event) -> keyListener.onKey(dialog, event));
            }
            return dialog;
        }

        public BaseDialog show() {
            if (dialog == null) {
                create();
            }
            Activity activity = getActivity();
            if (activity == null || !activity.isFinishing()) {
                dialog.show();
            }
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        public Context getContext() {
            return context;
        }

        public Activity getActivity() {
            Context base = context;
            while (base instanceof ContextWrapper) {
                if (base instanceof Activity) {
                    return (Activity) base;
                }
                base = ((ContextWrapper) base).getBaseContext();
            }
            return null;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(int id) {
            return context.getString(id);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            return (V) contentView.findViewById(id);
        }

        public void startActivity(Intent intent) {
            if (getActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public boolean post(Runnable runnable) {
            return HANDLER.post(runnable);
        }

        public boolean postDelayed(Runnable runnable, long delayMillis) {
            return HANDLER.postDelayed(runnable, delayMillis);
        }

        @Override
        public void onClick(View view) {}
    }

    public interface OnClickListener<V extends View> {

        void onClick(BaseDialog dialog, V view);
    }

    public interface OnShowListener {

        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {

        void onDismiss(BaseDialog dialog);
    }

    public interface OnKeyListener {

        boolean onKey(BaseDialog dialog, KeyEvent event);
    }
}

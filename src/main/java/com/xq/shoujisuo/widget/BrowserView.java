/*
 * A WebView that follows a LifecycleOwner once setLifecycleOwner registers it. ON_RESUME and
 * ON_PAUSE map to the web view's own resume and pause, and ON_DESTROY unregisters it and then
 * destroys it. The two client setters accept only the nested base types.
 */
package com.xq.shoujisuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The app's web view: JavaScript on, paused and resumed with its screen and destroyed with it.
 */
public class BrowserView extends WebView implements LifecycleEventObserver {

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage, which stay off unless
        // enabled.
        getSettings().setDomStorageEnabled(true);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Removing the observer first drops the lifecycle's reference to this view before
            // destroy() leaves the view unusable.
            source.getLifecycle().removeObserver(this);
            destroy();
        }
    }

    public void setBrowserViewClient(BaseViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BaseChromeClient client) {
        setWebChromeClient(client);
    }

    public static class BaseViewClient extends WebViewClient {}

    public static class BaseChromeClient extends WebChromeClient {

        public BaseChromeClient(BrowserView view) {}
    }
}

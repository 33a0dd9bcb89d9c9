/*
 * Shows a web page, whose address arrives as the "url" intent extra, inside a pull-to-refresh
 * container with a progress bar and a status layout. start builds the launching intent, initView
 * binds the views and registers the activity as refresh listener, and initData shows the loading
 * state and attaches two inner clients before loading the address. The web client toggles the
 * progress bar, ends the refresh and hides the status when a page finishes, and on failure
 * switches to an error state with a retry action. The chrome client feeds progress, title and icon
 * into the screen, and both pull-to-refresh and retry go through reload.
 */
package com.xq.shoujisuo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.ui.StatusLayoutOwner;
import app.common.core.annotation.CheckNet;
import app.common.core.annotation.DebugLog;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppActivity;
import com.xq.shoujisuo.widget.BrowserView;
import com.xq.shoujisuo.widget.StatusLayout;

/**
 *    desc   : 网页界面
 */
public final class BrowserActivity extends AppActivity
        implements StatusLayoutOwner, OnRefreshListener {

    private StatusLayout statusLayout;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;
    private BrowserView webView;

    @CheckNet
    @DebugLog
    public static void start(Context context, String url) {
        // A null or empty address makes start a no-op, so no screen is opened.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // A context that is not an Activity, such as the application context, has no task to
        // launch into, so Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_browser_hint);
        progressBar = findViewById(R.id.pb_browser_progress);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        webView = findViewById(R.id.wv_browser_view);

        webView.setLifecycleOwner(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // The loading state stays until onPageFinished calls hideStatus or onReceivedError
        // replaces it with the error state.
        showLoading();
        // 设置 WebViewClient
        webView.setBrowserViewClient(new BrowserWebClient());
        // 设置 WebChromeClient
        webView.setBrowserChromeClient(new BrowserChromeClient(webView));
        // 加载网页链接
        webView.loadUrl(getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only when there is no earlier page does the key fall
        // through to the default handling that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The spinner started by the refresh gesture is stopped only in onPageFinished through
        // finishRefresh.
        reload();
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    @CheckNet
    private void reload() {
        webView.reload();
    }

    public class BrowserWebClient extends BrowserView.BaseViewClient {

        private BrowserWebClient() {
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            progressBar.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            hideStatus();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Posting defers the switch to the error state to the activity's message queue instead
            // of changing views inside the WebView callback.
            post(() -> setRetryListener());

        }

        private void setRetryListener(){
            // The retry click reloads the page, and its outcome again arrives in onPageFinished or
            // onReceivedError.
            showErrorState(view -> reloadOnClick(view));
        }

        private void reloadOnClick(View view){
            BrowserActivity.this.reload();
        }
    }

    public class BrowserChromeClient extends BrowserView.BaseChromeClient {

        private BrowserChromeClient(BrowserView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // WebView reports progress from 0 to 100, and the value is passed straight to the bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // A null title leaves the current screen title unchanged.
            if (title != null) {
                // 设置界面标题
                setTitle(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            // The bitmap is wrapped with the activity's resources so density scaling applies; a
            // null icon leaves the title icon as it was.
            if (bitmap != null) {
                setTitleIcon(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }
}

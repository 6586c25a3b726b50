/*
 * A Runnable that remembers its web view, so JSUtil can post it to that view's thread without
 * being given the view separately.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.widget;

import android.webkit.WebView;

/**
 * A Runnable for the given web view's thread.
 */
public abstract class WebViewRunnable implements Runnable {
    protected final WebView mWebView;

    public WebViewRunnable(WebView webView) {
        mWebView = webView;
    }

    public WebView getWebView() {
        return mWebView;
    }
}

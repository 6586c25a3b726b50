/*
 * A base JavaScript bridge object that keeps the web view it serves, for subclasses to act on.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview;

import android.webkit.WebView;

/**
 * The JavaScript object every page gets as ybginterface.
 */
public class CommonJsInteraction {
    protected final WebView mWebView;

    public CommonJsInteraction(WebView webView) {
        mWebView = webView;
    }
}

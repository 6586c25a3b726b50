/*
 * An abstract bridge with three methods a page may call; the @JavascriptInterface annotation is
 * what exposes each one to JavaScript, and subclasses supply the bodies, which run on a thread
 * other than the main one.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The light app's JavaScript bridge; the page that registers it says what each call does.
 */
public abstract class LocateJsInteration {
    protected final WebView mWebView;

    public LocateJsInteration(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public abstract void clickOnAndroid();

    @JavascriptInterface
    public abstract void signInSuccess();

    @JavascriptInterface
    public abstract void closeWindow();
}

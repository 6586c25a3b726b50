/*
 * Moves a WebViewRunnable onto its web view's thread by posting it to that view's handler; the
 * runnable itself supplies the view.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview;

import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.widget.WebViewRunnable;

public class JSUtil {
    /** Runs the runnable on its web view's thread: JavaScript calls arrive on another one. */
    public static void processJSRunnable(WebViewRunnable runnable) {
        runnable.getWebView().post(runnable);
    }
}

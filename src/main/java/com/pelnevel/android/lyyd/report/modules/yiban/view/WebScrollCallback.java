package com.pelnevel.android.lyyd.report.modules.yiban.view;

/**
 * Hears the vertical drags of the Yiban page's web view.
 */
public interface WebScrollCallback {
    void onScrolled(int dy);

    void onScrollEnd();
}

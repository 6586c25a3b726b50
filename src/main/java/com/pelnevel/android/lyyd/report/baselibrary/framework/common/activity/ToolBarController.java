/*
 * Wraps an inflated page root and looks up its toolbar once at construction; the root must contain
 * toolbar_normal, with a title view and a right-hand container inside it, or these lookups return
 * null.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevel.android.lyyd.report.R;

/**
 * The toolbar of a page: its title and the texts on its right.
 */
public class ToolBarController {
    private final View rootView;
    private final ViewGroup toolBar;

    public ToolBarController(View rootView) {
        this.rootView = rootView;
        this.toolBar = rootView.findViewById(R.id.toolbar_normal);
    }

    public void setTitle(String title) {
        ((TextView) toolBar.findViewById(R.id.toolBar_title)).setText(title);
    }

    public View getRootView() {
        return rootView;
    }

    public ViewGroup getToolBar() {
        return toolBar;
    }

    /**
     * Each call appends another TextView to the right-hand container; the view is returned so the
     * caller can attach a click listener. setTextSize(15) uses sp, TextView's default unit.
     */
    public TextView addRightText(String text) {
        TextView textView = new TextView(rootView.getContext());
        textView.setText(text);
        textView.setTextSize(15);
        ((ViewGroup) toolBar.findViewById(R.id.toolBar_right)).addView(textView);
        return textView;
    }
}

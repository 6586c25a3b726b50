/*
 * Treats its first child as the content and adds a message TextView the first time setState is
 * called; setState switches which of the two is visible and sets the message text. The retry
 * listener is stored separately and fires only in the two error states, so tapping the empty-state
 * message does nothing.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview.Page;

/**
 * Holds its content child and shows one state at a time: the content, or a message for the empty,
 * error and network-error states; the two error states offer a retry.
 */
public class MultiStateView extends FrameLayout {
    /**
     * The view starts in CONTENT with no message view; the first setState call creates the message
     * view.
     */
    private Page state = Page.CONTENT;
    private TextView stateText;
    private OnClickListener retryListener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Page getState() {
        return state;
    }

    public void setOnRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setState(Page page) {
        state = page;
        // The message view and its click handler are built once and reused for every later state.
        if (stateText == null) {
            stateText = new TextView(getContext());
            stateText.setGravity(Gravity.CENTER);
            stateText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is checked at tap time, not when the listener was made, because
                    // the same view serves every later state.
                    if (retryListener != null && (state == Page.ERROR || state == Page.NETWORK_ERROR)) {
                        retryListener.onClick(v);
                    }
                }
            });
            // Added after the content, so it becomes child 1 and fills the frame.
            addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Child 0 is taken as the content, so the layout must give this view its content as its
        // first child.
        getChildAt(0).setVisibility(page == Page.CONTENT ? VISIBLE : GONE);
        stateText.setVisibility(page == Page.CONTENT ? GONE : VISIBLE);
        // In CONTENT the previous message text is left in place, but the message view is hidden.
        if (page == Page.EMPTY) {
            stateText.setText("暂无内容");
        } else if (page == Page.ERROR) {
            stateText.setText("加载失败，点击重试");
        } else if (page == Page.NETWORK_ERROR) {
            stateText.setText("网络不可用，点击重试");
        }
    }
}

/*
 * Reports vertical finger drags on a WebView to a ScrollListener and keeps the page's own touch
 * handling. onTouchEvent keeps the last pointer position between events, turns each move into a
 * vertical delta and reports the end of the gesture when the finger lifts.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {


    private ScrollListener mOnScrollChangeListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set on ACTION_DOWN and updated on every move, so each delta is measured from the previous
     * event, not from the start of the gesture.
     */
    private float lastPointY, lastPointX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPointY = event.getY();
                lastPointX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: y goes from 200 to 170 while x shifts 5, so dy is -30, and since 30 > 5
                // onScrolled(-30) is called; a drag upward gives a negative dy, and mostly
                // horizontal moves are not reported.
                int dy = (int) (event.getY() - lastPointY);
                if (mOnScrollChangeListener != null && Math.abs(dy) > Math.abs(event.getX() - lastPointX)) {
                    mOnScrollChangeListener.onScrolled(dy);
                }
                lastPointY = event.getY();
                lastPointX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                if (mOnScrollChangeListener != null) {
                    mOnScrollChangeListener.onScrollEnd();
                }
                break;
        }
        // Every event still reaches WebView, so the content scrolls and responds to taps whatever
        // the listener does.
        return super.onTouchEvent(event);
    }

    public interface ScrollListener {
        void onScrolled(int dy);

        void onScrollEnd();
    }

    public void setOnScrollChangeListener(ScrollListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }
}

/*
 * Checks ScrollWebView's scroll listener with a touch sequence fed in by hand. Vertical moves are
 * reported as whole-pixel steps from the last point, a mostly sideways move is not reported, a
 * cancel is silent and an up reports the end.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.widget;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScrollWebViewTest {

    @Test
    public void reportsVerticalStepsAndEndOnUp() {
        final List<String> heard = new ArrayList<>();
        ScrollWebView webView = new ScrollWebView(RuntimeEnvironment.getApplication());
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onScrolled(int dy) {
                heard.add("scrolled " + dy);
            }

            @Override
            public void onScrollEnd() {
                heard.add("end");
            }
        });
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // From y 300 to 280.5 the step is -19.5, which is reported as -19.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 105, 280.5f, 0));
        // Mostly sideways: not a vertical step.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 290, 0));
        // The step is 40 from the sideways point at 290, not 49 from 280.5, so a move that is not
        // reported still becomes the new reference point.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 330, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 150, 330, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 330, 0));
        assertEquals(Arrays.asList("scrolled -19", "scrolled 40", "end"), heard);
    }
}

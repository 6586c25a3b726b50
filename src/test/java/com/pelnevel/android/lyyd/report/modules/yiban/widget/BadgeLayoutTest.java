/*
 * Robolectric tests for BadgeLayout, a bar of six tab check boxes. Each test builds a fresh layout
 * through badge(), which sets the defaultSelectMyPage attribute and makes the layout the
 * activity's content view. The tests then drive it through clicks, dispatched touches or public
 * setters, and check the boxes, the badge text, the visibility or the state after the animation
 * ends. assertOnlyChecked is the shared check that exactly one box is ticked after each step.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevel.android.lyyd.report.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgeLayoutTest {
    /**
     * Every tab check box; assertOnlyChecked walks this whole list, so a tab added to the layout
     * must also be added here or its state is never checked.
     */
    private static final int[] BOXES = {R.id.cbMain, R.id.cbApp, R.id.cbContact, R.id.cbClass, R.id.cbYiban, R.id.cbMy};

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Setting the layout as the content view puts it in a window, which the touch test needs so
     * that getLocationInWindow and getRootView give real values.
     */
    private BadgeLayout badge(boolean defaultSelectMyPage) {
        BadgeLayout badge = new BadgeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.defaultSelectMyPage, String.valueOf(defaultSelectMyPage)).build());
        activity.setContentView(badge);
        return badge;
    }

    /**
     * Passes only when box is checked and every other id is not; for cbYiban, cbYiban must be true
     * and the other five false.
     */
    private static void assertOnlyChecked(BadgeLayout badge, int box) {
        for (int id : BOXES) {
            assertEquals(id == box, ((CheckBox) badge.findViewById(id)).isChecked());
        }
    }

    @Test
    public void tapMovesCheckOnlyWhenListenerAgrees() {
        BadgeLayout badge = badge(false);
        assertOnlyChecked(badge, R.id.cbMain);
        // With no listener set, a tab click leaves the default cbMain selection in place.
        badge.findViewById(R.id.layoutContact).performClick();
        assertOnlyChecked(badge, R.id.cbMain);

        final List<Integer> asked = new ArrayList<>();
        badge.setOnTabClickListener(new BadgeLayout.TabClickListener() {
            @Override
            public boolean onTabSelect(View v, int id) {
                asked.add(id);
                // Records every id it is asked about and vetoes only the Class tab, so taps on
                // other tabs still go through.
                return id != R.id.layoutClass;
            }
        });
        // A tap on the box itself reaches the tab's listener, which vetoes it.
        shadowOf(getMainLooper()).idle();
        // Idling first lets layout run so the box has a real position; the touch lands 5 px inside
        // its top-left corner, and the same event object is then reused as the up.
        View box = badge.findViewById(R.id.cbClass);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        box.getRootView().dispatchTouchEvent(down);
        down.setAction(MotionEvent.ACTION_UP);
        box.getRootView().dispatchTouchEvent(down);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.layoutClass, (int) asked.get(0));
        assertOnlyChecked(badge, R.id.cbMain);
        // The second id asked about is layoutYiban, which the listener allows, so the check moves.
        badge.findViewById(R.id.layoutYiban).performClick();
        assertOnlyChecked(badge, R.id.cbYiban);
        // performAppClick is expected to ask the listener with layoutMain as the third id and
        // still end with cbApp checked.
        badge.performAppClick();
        assertOnlyChecked(badge, R.id.cbApp);
        assertEquals(R.id.layoutMain, (int) asked.get(2));
    }

    @Test
    public void attributeSelectsMyPageWithBoxesNotClickable() {
        BadgeLayout badge = badge(true);
        assertOnlyChecked(badge, R.id.cbMy);
        for (int id : BOXES) {
            assertFalse(badge.findViewById(id).isClickable());
        }
    }

    @Test
    public void badgeNumberHidesAtZeroAndCapsAbove99() {
        BadgeLayout badge = badge(false);
        TextView number = badge.findViewById(R.id.tvBadgeNum);
        badge.setBadgeNum(150);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("99+", number.getText().toString());
        badge.setBadgeNum(99);
        assertEquals("99", number.getText().toString());
        badge.setBadgeNum(0);
        assertEquals(View.GONE, number.getVisibility());
    }

    @Test
    public void appNumberMessageTabAndTouchInterception() {
        BadgeLayout badge = badge(false);
        badge.setAppNum(true);
        assertTrue(badge.isAppNumShow());
        badge.setAppNum(false);
        assertFalse(badge.isAppNumShow());

        badge.hideMain();
        assertEquals(View.GONE, badge.findViewById(R.id.layoutMessage).getVisibility());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(badge.onInterceptTouchEvent(down));
        badge.setInterceptAnyEvent(true);
        assertTrue(badge.onInterceptTouchEvent(down));
    }

    @Test
    public void showAndHideSlidesBarOutAndBack() {
        BadgeLayout badge = badge(false);
        badge.showAndHide(true);
        // The 400 ms idle must outlast the slide animation, because the end state is only asserted
        // afterwards.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0f, badge.getAlpha(), 0f);

        badge.showAndHide(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1f, badge.getAlpha(), 0f);
        assertEquals(0f, badge.getTranslationY(), 0f);
    }
}

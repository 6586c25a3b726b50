/*
 * Robolectric tests that launch MainActivity as the app's launcher activity and check its
 * single-page setup. They cover the title and page shown at start, the tab bar staying on cbYiban,
 * the bar hiding and returning as the page is dragged, and a scan result reaching the page's
 * script. drag feeds a down, a move and an up at a fixed x, then idles the main looper long enough
 * for the bar animation to finish.
 */
package com.pelnevel.android.report.mobile_campus.module.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user.User;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsYibanPageAboveTabBar() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent from the package manager must resolve to MainActivity, so this also
        // checks the launcher entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("易班", ((TextView) activity.findViewById(R.id.toolBar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_rl_wv).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbYiban)).isChecked());

        // This app holds only the Yiban page.
        activity.findViewById(R.id.layoutContact).performClick();
        // The contact tab click is expected to leave cbYiban checked and cbContact unchecked.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbYiban)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbContact)).isChecked());
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void pageDragsSlideTabBarAwayAndBack() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View page = activity.findViewById(R.id.common_rl_wv);
        View tabBar = activity.findViewById(R.id.main_badge);
        // Dragging up from 300 to 200 is expected to leave the bar GONE; dragging down from 200 to
        // 300 brings it back fully opaque.
        drag(page, 300, 200);
        assertEquals(View.GONE, tabBar.getVisibility());
        drag(page, 200, 300);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals(1f, tabBar.getAlpha(), 0f);
    }

    @Test
    public void scanResultReachesPageEscaped() {
        UserSession.setUser(new User("20230001", "student", "session-key", "10001"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Request code 415 with RESULT_OK and a result extra must reach the page as a
        // handleScanData call. Inside the quoted argument the apostrophe becomes \' and the
        // newline becomes the two characters \n.
        shadowOf(activity).callOnActivityResult(415, Activity.RESULT_OK, new Intent().putExtra("result", "it's\nA1"));
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:handleScanData('it\\'s\\nA1')",
                shadowOf((WebView) activity.findViewById(R.id.common_rl_wv)).getLastLoadedUrl());
    }
}

/*
 * Sets up the main screen: the tab bar accepts only the page tab, YiBanFragment is added once,
 * scroll events drive the tab bar, and activity results are forwarded to the fragment. The
 * fragment is looked up before one is created, so after the activity is recreated the restored
 * fragment is reused instead of a second one being added on top.
 */
package com.pelnevel.android.report.mobile_campus.module.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.modules.yiban.view.WebScrollCallback;
import com.pelnevel.android.lyyd.report.modules.yiban.view.YiBanFragment;
import com.pelnevel.android.lyyd.report.modules.yiban.widget.BadgeLayout;

/**
 * The launcher: the Yiban page above the tab bar.
 */
public class MainActivity extends Activity {
    /**
     * Kept so onActivityResult can forward results to it; it is set in onCreate, before any result
     * can arrive.
     */
    private YiBanFragment yiBanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_campus_activity_main);
        final BadgeLayout badgeLayout = findViewById(R.id.main_badge);
        badgeLayout.setTabBackground(R.id.layoutYiban);
        // This app holds only the Yiban page: a tap on any other tab is refused.
        badgeLayout.setOnTabClickListener(new BadgeLayout.TabClickListener() {
            @Override
            public boolean onTabSelect(View v, int id) {
                // Returning false for every other id refuses the tap, so the page tab stays
                // selected.
                return id == R.id.layoutYiban;
            }
        });

        yiBanFragment = (YiBanFragment) getFragmentManager().findFragmentById(R.id.main_container);
        if (yiBanFragment == null) {
            yiBanFragment = new YiBanFragment();
            // Only reached on a first start; after recreation the fragment manager has already
            // restored the fragment into main_container.
            getFragmentManager().beginTransaction().add(R.id.main_container, yiBanFragment).commit();
        }
        // The tab bar slides away while the finger moves up the page and comes back as it moves down.
        yiBanFragment.setScrollListener(new WebScrollCallback() {
            @Override
            public void onScrolled(int dy) {
                // Passes true for a negative dy and false for zero or a positive one, so dy -8 and
                // dy 12 give opposite calls.
                badgeLayout.showAndHide(dy < 0);
            }

            @Override
            public void onScrollEnd() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page starts its choosers on this activity: their results belong to it.
        yiBanFragment.onActivityResult(requestCode, resultCode, data);
    }
}

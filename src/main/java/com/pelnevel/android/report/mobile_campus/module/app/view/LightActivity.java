package com.pelnevel.android.report.mobile_campus.module.app.view;

import android.app.Activity;

/**
 * The light app page; the Yiban page logs under its name.
 */
public class LightActivity extends Activity {
}

/*
 * Shows a toast with the given text and duration, which is Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util;

import android.content.Context;
import android.widget.Toast;

public class YBGToastUtil {
    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}

/*
 * Logs at info or debug level, using the given class's simple name as the tag.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util;

import android.util.Log;

public class LogUtil {
    public static void info(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void debug(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}

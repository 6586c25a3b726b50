/*
 * Serialises any object's fields to a JSON string using a fresh Gson instance.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util;

import com.google.gson.Gson;

public class HeaderUtil {
    public static String toJson(Object headParams) {
        return new Gson().toJson(headParams);
    }
}

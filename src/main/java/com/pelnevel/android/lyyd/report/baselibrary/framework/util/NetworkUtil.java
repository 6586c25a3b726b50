/*
 * Reports whether a network is connected, and that network's type name, both taken from the
 * ConnectivityManager's active NetworkInfo.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is active but not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The connected network's type name (WIFI, MOBILE …), or "" when none. */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        // When there is no active network, or it is not connected, the result is an empty string
        // rather than null.
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

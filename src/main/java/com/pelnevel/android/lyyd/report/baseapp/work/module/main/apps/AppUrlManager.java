/*
 * Turns a string resource id into its text through the application's resources; YIBAN names the
 * resource that holds the page address.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.module.main.apps;

import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.BaseApplication;

/**
 * The addresses of the app's pages, set in the app's resources.
 */
public class AppUrlManager {
    public static final int YIBAN = R.string.mobile_campus_url_yiban;

    public String getUrl(int app) {
        return BaseApplication.application.getString(app);
    }
}

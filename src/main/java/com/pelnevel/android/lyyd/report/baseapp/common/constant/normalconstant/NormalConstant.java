/*
 * Holds the download folder, computed once when the class loads from the external storage root; it
 * ends in a slash so a file name can be appended directly.
 */
package com.pelnevel.android.lyyd.report.baseapp.common.constant.normalconstant;

import android.os.Environment;

public class NormalConstant {
    /** The folder files downloaded from pages go to. */
    public static final String DOWNLOAD_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobile_campus/download/";
}

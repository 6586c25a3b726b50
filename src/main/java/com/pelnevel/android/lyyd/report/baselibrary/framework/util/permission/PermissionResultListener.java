/*
 * Receives the outcome of one permission request: onGranted with the permissions asked for, or
 * onDenied with those refused.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission;

import java.util.List;

public interface PermissionResultListener {
    void onGranted(int requestCode, List<String> normalPermissions);

    void onDenied(int requestCode, List<String> refusedPermissions);
}

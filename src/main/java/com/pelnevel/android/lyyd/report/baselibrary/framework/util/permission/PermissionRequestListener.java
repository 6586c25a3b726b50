/*
 * An adapter that leaves onDenied empty, so subclasses implement only onGranted and a refusal is
 * dropped without any action.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission;

import java.util.List;

/**
 * A PermissionResultListener for callers that do nothing when the permission is refused.
 */
public abstract class PermissionRequestListener implements PermissionResultListener {
    @Override
    public void onDenied(int requestCode, List<String> refusedPermissions) {
    }
}

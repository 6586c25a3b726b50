/*
 * Builds each page by inflating a common base layout and placing the subclass's layout inside its
 * base_content container, then runs the subclass hooks in a fixed order. It also routes runtime
 * permission requests: askPermissions answers at once when every permission is already held, and
 * otherwise stores the listener under its request code until onRequestPermissionsResult arrives.
 * It also provides helpers for state views, toasts and a single loading dialog, all using the
 * activity captured in onCreateView.
 */
package com.pelnevel.android.report.mobile_campus.module.main.view;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.ToolBarController;
import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview.Page;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.YBGToastUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission.PermissionResultListener;
import com.pelnevel.android.lyyd.report.baselibrary.framework.widget.MultiStateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of the main screen: a toolbar above the page's own layout, its state views, permissions
 * and messages.
 */
public abstract class BaseMainFragment extends Fragment {
    /**
     * Listeners are stored by request code, so these two codes must differ from each other and
     * from any code passed to requestPermission; a new request under the same code replaces the
     * listener still waiting.
     */
    private static final int REQUEST_LOCATION = 132;
    private static final int REQUEST_STORAGE = 133;

    protected Activity mActivity;
    private View rootView;
    private ProgressDialog loadingDialog;
    /**
     * Listeners waiting for the system's answer, keyed by request code; each is removed once
     * answered.
     */
    private final SparseArray<PermissionResultListener> permissionListeners = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before any hook runs, so helpers called from handleArguments or initViews
        // already have a context.
        mActivity = getActivity();
        // The return value is ignored; the page is built either way.
        handleArguments(getArguments());
        rootView = inflater.inflate(R.layout.mobile_campus_fragment_base, container, false);
        // attachToRoot set to true puts the page's own views inside base_content, while the
        // toolbar stays in the base layout where the controller finds it.
        inflater.inflate(getLayoutId(), rootView.findViewById(R.id.base_content), true);
        // The toolbar is set up first, then the views, then the listeners, so listeners can use
        // views created in initViews.
        initToolBar(new ToolBarController(rootView));
        initViews();
        initListeners();
        return rootView;
    }

    protected abstract int getLayoutId();

    public abstract String getPageName();

    public abstract void initViews();

    public boolean handleArguments(Bundle bundle) {
        return true;
    }

    public void initToolBar(ToolBarController toolBarController) {
    }

    public void initListeners() {
    }

    /** Called when a state view's retry is tapped, after the content shows again. */
    public void onRetry() {
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void showStateView(final MultiStateView view, Page page) {
        // The retry switches back to CONTENT first and only then calls onRetry, so a reload that
        // fails again can set a new error state afterwards.
        view.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setState(Page.CONTENT);
                onRetry();
            }
        });
        view.setState(page);
    }

    public void showErrorView(MultiStateView view) {
        showStateView(view, Page.ERROR);
    }

    public void showEmptyView(MultiStateView view) {
        showStateView(view, Page.EMPTY);
    }

    /** The permissions a file chooser's camera capture needs. */
    public void requestPermission(int requestCode, PermissionResultListener listener) {
        // The caller's requestCode is also the key its listener is stored under, so it must not
        // clash with REQUEST_LOCATION or REQUEST_STORAGE.
        askPermissions(requestCode, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestLocationPermission(PermissionResultListener listener) {
        askPermissions(REQUEST_LOCATION, listener,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestStoragePermission(PermissionResultListener listener) {
        askPermissions(REQUEST_STORAGE, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void askPermissions(int requestCode, PermissionResultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are asked for: with fine location already held, only coarse
            // location goes to the system dialog.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When all are held, onGranted is called synchronously with the full list, nothing is
            // stored and no dialog appears.
            listener.onGranted(requestCode, Arrays.asList(permissions));
            return;
        }
        permissionListeners.put(requestCode, listener);
        // Fragment.requestPermissions routes the answer back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultListener listener = permissionListeners.get(requestCode);
        // An answer whose code has no stored listener is ignored.
        if (listener == null) {
            return;
        }
        // The listener is removed before it is called, so a new request made from inside the
        // listener can store its own listener under the same code.
        permissionListeners.remove(requestCode);
        List<String> refused = new ArrayList<>();
        // grantResults runs in parallel with permissions; a single refusal makes the whole request
        // denied, and only the refused names are reported.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        if (refused.isEmpty()) {
            // permissions holds only the names asked of the system, so onGranted here does not
            // include those that were already held.
            listener.onGranted(requestCode, Arrays.asList(permissions));
        } else {
            listener.onDenied(requestCode, refused);
        }
    }

    public void showToast(String msg, int duration) {
        YBGToastUtil.show(mActivity, msg, duration);
    }

    public void showErrorMessage(String msg) {
        YBGToastUtil.show(mActivity, msg, Toast.LENGTH_LONG);
    }

    public void showLoading() {
        // At most one dialog exists; a second showLoading while one is open does nothing, and
        // since the dialog is not cancelable only dismissLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(mActivity, null, "加载中…", true, false);
        }
    }

    /** Closes the loading dialog; it has no cancel listener, so cancelling and dismissing are one. */
    public void dismissLoading(boolean cancel) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }

    public void openIntent(Intent intent) {
        mActivity.startActivity(intent);
    }
}

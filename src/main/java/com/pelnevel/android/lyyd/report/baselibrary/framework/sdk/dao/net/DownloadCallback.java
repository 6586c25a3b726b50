/*
 * A download callback: onSuccess and onFailure must be implemented, while onStart and onFinish do
 * nothing unless overridden; the tag identifies which request each call is about.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.sdk.dao.net;

public abstract class DownloadCallback<T> {
    public abstract void onSuccess(T result, Object tag);

    public abstract void onFailure(int errorCode, String errorMsg, String errorDetail, Object tag);

    public void onStart(Object tag) {
    }

    public void onFinish(Object tag) {
    }
}

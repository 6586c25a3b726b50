/*
 * The four states a MultiStateView can show; CONTENT is the state it starts in.
 */
package com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview;

/**
 * The states a MultiStateView shows, one at a time.
 */
public enum Page {
    CONTENT, EMPTY, ERROR, NETWORK_ERROR
}

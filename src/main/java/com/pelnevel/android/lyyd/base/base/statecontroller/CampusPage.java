/*
 * Gives the shared Page enum's network-error state a second name on the campus side, so both names
 * refer to the same enum constant.
 */
package com.pelnevel.android.lyyd.base.base.statecontroller;

import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview.Page;

/**
 * The campus names of the state view's pages.
 */
public class CampusPage {
    public static final Page ERROR_NETWORK = Page.NETWORK_ERROR;
}

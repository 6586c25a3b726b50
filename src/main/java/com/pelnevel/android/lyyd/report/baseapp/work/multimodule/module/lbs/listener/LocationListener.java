/*
 * Receives the outcome of LbsManager.startLocation: each location callback calls exactly one of
 * the two methods.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.listener;

import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.entity.LocationEntity;

public interface LocationListener {
    void onLocationSuccess(LocationEntity location);

    void onLocationFailed();
}

/*
 * Wraps a single static AMap client: init builds and configures it, startLocation attaches a
 * listener and starts it, and release stops and destroys it. init must come before startLocation,
 * because until then client is null. init releases any earlier client first, so calling it again
 * leaves no second client running. All callers share the one client, so a second startLocation
 * replaces the first caller's listener.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.manager;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.entity.LocationEntity;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.listener.LocationListener;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.sdk.ILBSSdkFactory;

/**
 * One location at a time through the chosen SDK.
 */
public class LbsManager {
    private static AMapLocationClient client;

    public static void init(Context context, ILBSSdkFactory.LSBTYPE type) {
        release();
        // The application context is used so the static client holds no reference to an activity.
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // The device's own GPS: it needs no network and no key.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        // In once mode the SDK delivers one fix and then stops, so each startLocation leads to a
        // single listener call.
        option.setOnceLocation(true);
        client.setLocationOption(option);
    }

    public static void startLocation(final LocationListener listener) {
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null location, or any error code other than LOCATION_SUCCESS, counts as a
                // failure; only a success builds a LocationEntity.
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.onLocationSuccess(new LocationEntity(location.getAddress(),
                            location.getLatitude(), location.getLongitude()));
                } else {
                    listener.onLocationFailed();
                }
            }
        });
        client.startLocation();
    }

    public static void release() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            // Setting client to null makes a second release do nothing.
            client = null;
        }
    }
}

/*
 * An immutable result of one location fix: the address text plus latitude and longitude, as
 * LbsManager builds it from the SDK's location.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.entity;

public class LocationEntity {
    private final String addr;
    private final double latitude;
    private final double longitude;

    public LocationEntity(String addr, double latitude, double longitude) {
        this.addr = addr;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddr() {
        return addr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

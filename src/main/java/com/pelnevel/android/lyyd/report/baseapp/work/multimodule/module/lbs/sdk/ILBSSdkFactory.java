/*
 * Lists the SDK choices that LbsManager.init accepts; AMap is the only one.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.sdk;

/**
 * The location SDKs LbsManager can locate with.
 */
public interface ILBSSdkFactory {
    enum LSBTYPE {
        /** The AMap location SDK. */
        AMAP
    }
}

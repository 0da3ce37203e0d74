/*
 * Singleton facade over Advertiser. init hands the application to Q1Sdk before initializing
 * Advertiser, and the track and getAppsFlyerUID calls pass straight through to Advertiser's
 * singleton.
 */
package com.q1.sdk;

import android.app.Application;
import android.content.Context;

import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.core.Q1Sdk;

public class AdvertiseManager {

    private static AdvertiseManager advertiseManager;


    public static AdvertiseManager getInstance() {
        if (advertiseManager == null) {
            synchronized (AdvertiseManager.class) {
                if (advertiseManager == null) {
                    advertiseManager = new AdvertiseManager();
                }
            }
        }
        return advertiseManager;
    }

    public void init(Application application, boolean debug) {
        // Q1Sdk receives the application first, ahead of Advertiser's own init with the debug
        // flag.
        Q1Sdk.sharedInstance().setApplication(application);
        Advertiser.getInstance().init(application, debug);
    }

    public void track(BaseParams baseParams) {
        Advertiser.getInstance().track(baseParams);
    }

    public void track(BaseParams... params) {
        Advertiser.getInstance().track(params);
    }

    public String getAppsFlyerUID(Context context) {
        return Advertiser.getInstance().getAppsFlyerUID(context);
    }
}

/*
 * Routes tracking to one of four attribution SDK wrappers through a lazily created singleton. The
 * constructor builds all four and keys each by the params class it accepts; init then starts them
 * in insertion order (Adjust, AppsFlyer, Facebook, Firebase). track picks the wrapper by the
 * runtime class of its argument, so every wrapper receives only the params type it casts to.
 */
package com.q1.sdk;

import android.app.Application;
import android.content.Context;

import com.q1.sdk.abroad.ad.IAdvertiser;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.ad.impl.AdjustAdvertiser;
import com.q1.sdk.abroad.ad.impl.AppsflyerAdvertiser;
import com.q1.sdk.abroad.ad.impl.FacebookAdvertiser;
import com.q1.sdk.abroad.ad.impl.FirebaseAdvertiser;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the four attribution advertisers. Each BaseParams subclass goes to its own advertiser only,
 * since each one casts what it gets to its own subclass.
 */
public class Advertiser {

    private static final String TAG = "Advertiser";

    private static volatile Advertiser sInstance;

    /**
     * Held as its own field as well as in the map because getAppsFlyerUID is not on IAdvertiser;
     * both refer to the same object.
     */
    private final AppsflyerAdvertiser mAppsflyer = new AppsflyerAdvertiser();
    private final Map<Class<? extends BaseParams>, IAdvertiser> mAdvertisers = new LinkedHashMap<>();

    private Advertiser() {
        mAdvertisers.put(BaseParams.AdjustParams.class, new AdjustAdvertiser());
        mAdvertisers.put(BaseParams.AppsflyerParams.class, mAppsflyer);
        mAdvertisers.put(BaseParams.FacebookParams.class, new FacebookAdvertiser());
        mAdvertisers.put(BaseParams.FirebaseParams.class, new FirebaseAdvertiser());
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance, with its four
     * advertisers, visible to other threads.
     */
    public static Advertiser getInstance() {
        if (sInstance == null) {
            synchronized (Advertiser.class) {
                if (sInstance == null) {
                    sInstance = new Advertiser();
                }
            }
        }
        return sInstance;
    }

    /**
     * Always uses the init form without AdConfig; calling it twice starts every advertiser twice.
     */
    public void init(Application application, boolean debug) {
        for (IAdvertiser advertiser : mAdvertisers.values()) {
            advertiser.init(application, debug);
        }
    }

    public void track(BaseParams params) {
        if (params == null) {
            return;
        }
        // getClass matches exactly, so a further subclass of, say, AdjustParams finds no entry and
        // is only logged, never sent to Adjust.
        IAdvertiser advertiser = mAdvertisers.get(params.getClass());
        if (advertiser == null) {
            LogUtils.w(TAG, "no advertiser for " + params.getClass().getName());
            return;
        }
        advertiser.trackEvent(params);
    }

    public void track(BaseParams... params) {
        if (params == null) {
            return;
        }
        for (BaseParams p : params) {
            // Each element resolves to the single-argument overload rather than back to this one,
            // since Java prefers a non-varargs match; null elements are skipped there.
            track(p);
        }
    }

    public String getAppsFlyerUID(Context context) {
        return mAppsflyer.getAppsFlyerUID(context);
    }
}

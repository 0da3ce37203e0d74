/*
 * Forwards device and install queries to DeviceUtils and returns each answer as a string. The
 * activity-based methods fetch the activity from Q1Sdk at call time, so results follow whichever
 * activity is current then. Properties reaches the install, simulator, resolution, orientation and
 * update-date answers through ServiceUtils.device().
 */
package com.q1.sdk.abroad.service;

import android.app.Activity;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.util.DeviceUtils;

/**
 * @desc 设备服务
 */
public class DeviceService implements IDeviceService {
    @Override
    public String installTime() {
        // The activity is passed straight to DeviceUtils; what it does with a null activity is up
        // to that utility.
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getPackageFirstInstallTime(activity);
    }

    @Override
    public String isSimulator() {
        // Appending "" converts whatever DeviceUtils returns into text, e.g. a boolean true
        // becomes "true".
        return DeviceUtils.isSimulator() + "";
    }

    @Override
    public String screenResolution() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getScreenResolution(activity);
    }

    @Override
    public String screenOrientation() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getScreenOrientation(activity);
    }

    @Override
    public String appUpdateDate() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getPackageLastUpdateTime(activity);
    }

    @Override
    public String densityDpi() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getDensityDpi(activity);
    }

    @Override
    public String statusBarHeight() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getStatusBarHeight(activity);
    }

    @Override
    public String navigationBarHeight() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        return DeviceUtils.getNavigationBarHeight(activity);
    }
}

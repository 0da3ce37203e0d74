/*
 * Supports emulator detection: getPackageInfoList lists installed packages, and compareSimulator
 * judges one package name at a time, as DeviceUtils.isSimulator calls it for each installed
 * package. A name counts when it exactly matches an entry in mSimulators. It also counts when it
 * is the host app's own package and the device has no default light sensor.
 */
package com.q1.sdk.abroad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.q1.sdk.abroad.core.Q1Sdk;

import java.util.List;

public class EmulatorUtils {
    public static String[] mSimulators = new String[]{
            "com.mumu.launcher",
            "com.mumu.store",
            "com.android.launcher3",
            "com.microvirt.launcher2",
            "com.bluestacks.home"
    };

    public static List<PackageInfo> getPackageInfoList() {
        try {
            return Q1Sdk.sharedInstance().getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        } catch (Exception | Error e) {
        }
        return null;
    }


    public static boolean compareSimulator(String packageName) {
        Activity context = Q1Sdk.sharedInstance().getActivity();
        // With no activity nothing counts, so the whole scan reports no emulator.
        if (context==null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String simulator : mSimulators) {
            if (simulator.equals(packageName)) {
                return true;
            }
        }
        // The host app's own package is in the installed list, so during a full scan this sensor
        // check runs once.
        if (packageName.equals(context.getPackageName())) {
            boolean sensor = notHasLightSensorManager(context);
            LogUtils.d( "notHasLightSensorManager" + packageName + ".getActivity:" + context.getPackageName()+",isSensor:"+sensor);
            if ( sensor) {
                return true;
            }
        }
        return false;
    }
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null)
            return true;
        else
            return false;
    }
}

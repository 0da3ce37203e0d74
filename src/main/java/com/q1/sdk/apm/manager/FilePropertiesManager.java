/*
 * Lazily created singleton, made on first use through SingleHolder class loading. initProperties
 * calls MetaUtils.init with the Application before appId() and pid() are read. It then copies app
 * and device values into ReportDataManager base data.
 */
package com.q1.sdk.apm.manager;

import android.app.Application;
import android.os.Build;

import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.AppUtils;

/**
 * Stores the properties read from the app's files (its manifest meta-data and package) and from the device as
 * report base data, under the names of the BC log fields: APPID, PID, OS, OSVersion, MOD, VER, packageName.
 */
public class FilePropertiesManager {

    private FilePropertiesManager() {
    }

    private static class SingleHolder {
        static FilePropertiesManager instance = new FilePropertiesManager();
    }

    public static FilePropertiesManager getInstance() {
        return SingleHolder.instance;
    }

    public void initProperties(Application application) {
        MetaUtils.init(application);
        ReportDataManager data = ReportDataManager.getInstance();
        data.putBaseData("APPID", MetaUtils.appId());
        // The numeric pid is stored as text.
        data.putBaseData("PID", String.valueOf(MetaUtils.pid()));
        data.putBaseData("OS", "android");
        data.putBaseData("OSVersion", Build.VERSION.RELEASE);
        data.putBaseData("MOD", Build.MODEL);
        data.putBaseData("packageName", application.getPackageName());
        String versionName = AppUtils.getAppVersionName(application.getPackageName());
        // VER is left out when the version name cannot be read, instead of being stored as null.
        if (versionName != null) {
            data.putBaseData("VER", versionName);
        }
    }
}

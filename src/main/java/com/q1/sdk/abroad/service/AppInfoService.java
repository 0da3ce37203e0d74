/*
 * Implements IAppInfoService by forwarding each query to SDK utilities, Android Build fields or
 * secure settings, with a few constants returned directly. No state is kept, so every call reads
 * afresh. Properties reaches it through ServiceUtils.appInfo() and turns the int results into
 * strings.
 */
package com.q1.sdk.abroad.service;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.http.Router;
import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.Q1Utils;

/**
 * @desc app基本信息
 */
public class AppInfoService implements IAppInfoService {
    @Override
    public String appName() {
       return Q1Utils.getAppName();
    }

    @Override
    public String appVersion() {
        return Q1Utils.getAppVer();
    }

    @Override
    public String userPhoneName() {
        Activity activity = Q1Sdk.sharedInstance().getActivity();
        // Reads the "bluetooth_name" secure setting through the current activity's content
        // resolver. A null activity here throws NullPointerException, and
        // Settings.Secure.getString gives null when the setting is absent.
        return Settings.Secure.getString(activity.getContentResolver(), "bluetooth_name");
    }

    @Override
    public String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String deviceModel() {
        return Build.MODEL;
    }

    @Override
    public String packageName() {
        return Q1Utils.getPackageName();
    }

    @Override
    public String netconnName() {
        return Q1Utils.connectionType();
    }

    @Override
    public String appid() {
        return MetaUtils.appId();
    }

    @Override
    public int pid() {
        // Returned as an int; Properties converts it to its decimal text.
        return MetaUtils.pid();
    }

    @Override
    public String uuid() {
        return Q1Utils.uuid();
    }

    @Override
    public String radid() {
        return MetaUtils.radid();
    }

    @Override
    public String rsid() {
        return MetaUtils.rsid();
    }

    @Override
    public int startNum() {
       // Reads the stored start count on every call, so each read reflects the latest stored
       // value.
       return ReportSpUtils.getStartNum();
    }

    @Override
    public int environment() {
        int environment;
        // A present SDK config takes precedence. Without one, debug mode yields 0 and any other
        // mode yields 4.
        SdkConfig cfg = Q1Sdk.sharedInstance().getConfig();
        if (null != cfg) {
            environment = cfg.getEnvironment();
        }else {
            environment = Router.isDebugMode() ? 0 : 4;
        }
        return environment;
    }

    @Override
    public String SDKVersion() {
        // A fixed string, not read from package or build metadata.
        return "2.14.0.2309-beta";
    }

    @Override
    public String systemName() {
        return "Android";
    }

    @Override
    public String android_adid() {
       // Read from Q1SpUtils on each call; Properties lists this key for refresh, so a newly
       // stored id shows up on the next lookup.
       return Q1SpUtils.getGoogleId();
    }
}

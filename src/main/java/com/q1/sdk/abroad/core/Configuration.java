/*
 * Holds the app's identity values (app id, app key, pid, radid, rsid and a uuid). Factory fills
 * them once from MetaUtils and Q1Utils. The fields have no setters, so only Factory, which shares
 * the class's private access, or code inside the class can write them.
 */
package com.q1.sdk.abroad.core;

import android.content.Context;

import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;

public class Configuration {

    /**
     * String fields start as empty strings, so a Configuration made without Factory returns ""
     * rather than null; mPid stays 0.
     */
    private String mUuid = "";
    private String mAppId = "";
    private String mAppKey = "";
    private int mPid;
    private String mRadid = "";
    private String mRsid = "";

    /**
     * 子类设置
     */
    public void init(Context context) {
    }

    /**
     * 子类设置
     */
    public String getImei() {
        return "";
    }


    /**
     * Returns an empty string in this base class, the same as getImei.
     */
    public String getImeiMd5() {
        return "";
    }

    public String getUuid() {
        return mUuid;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public int getPid() {
        return mPid;
    }

    public String getRadid() {
        return mRadid;
    }

    public String getRsid() {
        return mRsid;
    }

    public static class Factory {

        /**
         * Package-private, so only code in com.q1.sdk.abroad.core can get a filled Configuration.
         * Each call makes a new instance and reads every value again.
         */
        Configuration factory() {
            Configuration cfg = new Configuration();
            cfg.mAppId = MetaUtils.appId();
            cfg.mUuid = Q1Utils.uuid();
            cfg.mAppKey = MetaUtils.appKey();
            cfg.mPid = MetaUtils.pid();
            cfg.mRadid = MetaUtils.radid();
            cfg.mRsid = MetaUtils.rsid();
            return cfg;
        }

    }

}

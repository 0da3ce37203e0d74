/*
 * Resolves named SDK properties to strings through one lazily created shared instance. getData
 * first checks an in-memory map, then dispatches the key through a switch to the app, user or
 * device service from ServiceUtils. It caches non-empty answers unless the key is in the refresh
 * set, whose keys are recomputed on every call. Unknown keys and empty answers both yield "",
 * never null, and empty answers are not cached, so they are retried next time. The map and set are
 * plain HashMap and HashSet, built on first use without locking.
 */
package com.q1.sdk.abroad.service;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * @desc SDK属性
 */
public class Properties {
    private static Properties sInstance;
    /**
     * Holds only non-empty values for keys outside the refresh set; entries are never removed.
     */
    private HashMap<String, String> mProperties;

    private HashSet<String> mNeedFreshProperties;

    public static Properties getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each constructing one.
        if (null == sInstance) {
            synchronized (Properties.class) {
                if (null == sInstance) {
                    sInstance = new Properties();
                }
            }
        }

        return sInstance;
    }

    public String getData(String key) {
        // For example, the first getData("appName") misses and calls the service, then stores the
        // result; later calls return the stored value.
        String value = getProperties().get(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = getValueForKey(key);
        if (!TextUtils.isEmpty(value)) {
            // "token" is in the refresh set and is fetched anew on every call, so a new session
            // shows up at once. "appName" stays cached for the life of the process.
            if (!isNeedFresh(key)) {
                getProperties().put(key, value);
            }

            return value;
        }

        // Reached both for unknown keys and for known keys whose service gave null or "".
        return "";
    }

    private String getValueForKey(String key) {
        // Keys are matched exactly and case-sensitively. User keys are all lowercase, so
        // getData("userId") falls to the default and yields "".
        switch (key) {
            case "appName":
                return ServiceUtils.appInfo().appName();

            case "appVersion":
                return ServiceUtils.appInfo().appVersion();

            case "SDKVersion":
                return ServiceUtils.appInfo().SDKVersion();

            case "userPhoneName":
                return ServiceUtils.appInfo().userPhoneName();

            case "systemName":
                return ServiceUtils.appInfo().systemName();

            case "systemVersion":
                return ServiceUtils.appInfo().systemVersion();

            case "deviceModel":
                return ServiceUtils.appInfo().deviceModel();

            case "packageName":
                return ServiceUtils.appInfo().packageName();

            case "netconnName":
                return ServiceUtils.appInfo().netconnName();

            case "appid":
                return ServiceUtils.appInfo().appid();

            case "pid":
                // The int is turned into decimal text, e.g. pid 123 becomes "123".
                return ServiceUtils.appInfo().pid() + "";

            case "uuid":
                return ServiceUtils.appInfo().uuid();

            case "radid":
                return ServiceUtils.appInfo().radid();

            case "rsid":
                return ServiceUtils.appInfo().rsid();

            case "startNum":
                return ServiceUtils.appInfo().startNum() + "";

            case "environment":
                return ServiceUtils.appInfo().environment() + "";


            case "android_adid":

                return ServiceUtils.appInfo().android_adid();

            case "userid":
                return ServiceUtils.user().userId();

            case "actorid":
                return ServiceUtils.user().actorId();

            case "serverid":
                return ServiceUtils.user().serverId() + "";

            case "actorlevel":
                return ServiceUtils.user().actorLevel() + "";

            case "actorname":
                // Appending "" turns a null name into the four-character text "null". That text is
                // non-empty, so getData returns it rather than "".
                return ServiceUtils.user().actorName() + "";

            case "token":
                return ServiceUtils.user().token();


            case "installtime":
                return ServiceUtils.device().installTime();

            case "isSimulator":
                return ServiceUtils.device().isSimulator();

            case "screenResolution":
                return ServiceUtils.device().screenResolution();

            case "screenOrientation":
                return ServiceUtils.device().screenOrientation();

            case "appUpdateDate":
                return ServiceUtils.device().appUpdateDate();

            // Any key not listed maps to "", which getData passes on without caching.
            default:
                return "";
        }

    }

    private HashMap<String, String> getProperties() {
        if (null == mProperties) {
            mProperties = new HashMap<>();
        }

        return mProperties;
    }

    /**
     * 这些属性每次都重新获取，不缓存
     */
    private boolean isNeedFresh(String key) {
        // Built once on first use. Membership decides only caching; all keys are still answered.
        if (null == mNeedFreshProperties) {
            mNeedFreshProperties = new HashSet<>();
            mNeedFreshProperties.add("userid");
            mNeedFreshProperties.add("actorid");
            mNeedFreshProperties.add("serverid");
            mNeedFreshProperties.add("actorlevel");
            mNeedFreshProperties.add("actorname");
            mNeedFreshProperties.add("token");
            mNeedFreshProperties.add("android_adid");
            mNeedFreshProperties.add("uuid");

            // Listed for refresh, so a change in SDK config or network type shows up on the next
            // call instead of keeping the first answer.
            mNeedFreshProperties.add("environment");
            mNeedFreshProperties.add("netconnName");
        }

        return mNeedFreshProperties.contains(key);
    }
}

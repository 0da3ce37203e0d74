/*
 * Singleton that sends game lifecycle, role and payment data to the Sensors Analytics library as
 * events and user profile properties. init must run first: it creates the library's shared
 * instance with the server URL from MetaUtils, turns on automatic app start and end tracking, and
 * sets mInit only if every step succeeded. Most public methods return early with a log line while
 * mInit is false. Every event method passes through the private track, which checks mInit again.
 * Most methods catch their own exceptions and only log or print them.
 */
package com.q1.sdk.abroad.manager;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TimeUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description sensors data manager
 */
@Deprecated
public class SensorsDataManager {

    private static final String TAG = SensorsDataManager.class.getSimpleName();

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SensorsDataManager sManager = null;

    /**
     * Set to true only at the end of a fully successful init, and reset to false by any failed
     * init.
     */
    private boolean mInit = false;

    private SensorsDataManager() {
    }

    public static SensorsDataManager getInstance() {
        if (null == sManager) {
            synchronized (SensorsDataManager.class) {
                if (null == sManager) {
                    sManager = new SensorsDataManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Probes for sharedInstance() by reflection first, so a missing method yields null instead of
     * an error. Any exception is swallowed and null is returned. Callers use the result directly
     * and rely on their own catch blocks if it is null.
     */
    private SensorsDataAPI getSensorsDataAPI() {
        SensorsDataAPI sensorsData = null;
        try {
            SensorsDataAPI.class.getMethod("sharedInstance");
            sensorsData = SensorsDataAPI.sharedInstance();
        } catch (Exception e) {
        }

        return sensorsData;
    }

    /**
     * Order matters: the shared instance must be created with the context and options before
     * getSensorsDataAPI can fetch it and enable auto-tracking.
     */
    public void init(Context context) {
        try {
            // Class.forName throws ClassNotFoundException when the Sensors library is not on the
            // classpath. The catch turns that into mInit false before any library call is made.
            Class.forName("com.sensorsdata.analytics.android.sdk.SensorsDataAPI");
            Class.forName("com.sensorsdata.analytics.android.sdk.SAConfigOptions");

            SAConfigOptions options = new SAConfigOptions(MetaUtils.sensorsServerUrl());
            SensorsDataAPI.sharedInstance(context, options);
            // Only app start and app end events are auto-tracked.
            List<SensorsDataAPI.AutoTrackEventType> mList = new ArrayList<>();
            mList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
            mList.add(SensorsDataAPI.AutoTrackEventType.APP_END);

            SensorsDataAPI sensorsDataAPI = getSensorsDataAPI();
            if (sensorsDataAPI == null) {
                mInit = false;
                return;
            }

            sensorsDataAPI.enableAutoTrack(mList);
        } catch (Exception e) {
            mInit = false;
            return;
        }

        // Reached only when every step succeeded. A later failed init leaves mInit false even if
        // an earlier init worked.
        mInit = true;
    }

    /**
     * 增加第一次创建角色
     *
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     * @param level
     * @param vipLevel
     * @param totalPay
     * @param userId
     * @param role
     */
    public void createRole(int serverId, String serverName, int roleId, String roleName,
                           int level, int vipLevel, int totalPay, int userId, String role) {
        // Without init nothing is reported, not even the profile values.
        if (!mInit) {
            LogUtils.e("init first ...");
            return;
        }

        try {
            // profileSetOnce writes each first_* property only if the user profile does not have
            // it yet, so later roles leave the first role's values in place.
            JSONObject onceUser = new JSONObject();
            onceUser.put("first_pid", MetaUtils.pid());
            onceUser.put("first_pid_name", MetaUtils.pidName());
            onceUser.put("first_server_id", serverId);
            onceUser.put("first_server_name", serverName);
            onceUser.put("first_role_id", roleId);
            onceUser.put("first_create_time", TimeUtils.currentTime());
            // The literal 100 here matches the middle part of the login id built in login.
            onceUser.put("first_area_id", 100);
            onceUser.put("first_user_id", userId);
            onceUser.put("first_user", role);
            onceUser.put("first_game_id", MetaUtils.appId());
            onceUser.put("first_radid", MetaUtils.radid());
            onceUser.put("first_rsid", MetaUtils.rsid());
            getSensorsDataAPI().profileSetOnce(onceUser);
            LogUtils.d("setOnceUserProperties " + onceUser.toString());

            // Adds totalPay to total_pay instead of setting it, so calling createRole twice for
            // one user counts the amount twice.
            updateTotalRevenue(totalPay);

            // 再触发一个 create_role 事件
            Map<String, Object> propertiesMap = getPublicProperties();
            JSONObject properties = new JSONObject(propertiesMap);
            properties.put("create_time", TimeUtils.currentTime());
            properties.put("uuid", Q1Utils.uuid());
            properties.put("radid", MetaUtils.radid());
            properties.put("rsid", MetaUtils.rsid());
            track("create_role", properties);
        } catch (Exception e) {
            Log.d(TAG, "createRole: Exception");
        }
    }

    /*
    总充值金额更新--累加
     */
    public void updateTotalRevenue(long totalPay) {
        // The amount is added to the stored total, so each payment must be passed exactly once, as
        // its own amount.
        profileIncrement("total_pay", totalPay);
    }

    /**
     * 角色改名
     */
    public void updateName(String roleName) {
        // No mInit check here. profileSet and track each check it themselves, so before init both
        // steps only log.
        try {
            // 修改事件
            profileSet("latest_role_name", roleName);

            JSONObject properties = new JSONObject();
            // The old name is read from GameDataManager's current role name, so this has to run
            // before that value is changed to roleName.
            properties.put("old_role_name", GameDataManager.getInstance().getRoleName());
            properties.put("new_role_name", roleName);
            track("update_name", properties);
        } catch (Exception e) {
            Log.d(TAG, "updateName: Exception");
        }
    }

    /**
     * 设置公共属性
     *
     * @param superProperties 设置公共属性
     */
    public void registerSuperProperties(String superProperties) {
        // No mInit check. The string must hold a JSON object, and a parse error or any library
        // failure is only logged.
        try {
            getSensorsDataAPI().registerSuperProperties(new JSONObject(superProperties));
        } catch (Exception e) {
            Log.d(TAG, "registerSuperProperties: Exception");
        }
    }

    /**
     * 清楚公共属性
     */
    public void clearSuperProperties() {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }
        // Unlike the other calls, this one is not wrapped in a try block.
        getSensorsDataAPI().clearSuperProperties();
    }

    /**
     * 用户登录
     *
     * @param serverId
     * @param userId
     * @param roleName
     * @param level
     * @param vipLevel
     * @param totalPay
     */
    public void login(int serverId, int userId, String roleName, int level, int vipLevel, int totalPay) {
        if (!mInit) {
            LogUtils.d("init first ...");
            return;
        }

        try {
            // 以 appId_100_userId 作为登录 id
            String id = MetaUtils.appId() + "_100_" + userId;
            // login runs before track so the login event is recorded under this id rather than the
            // anonymous one.
            getSensorsDataAPI().login(id);
            // 触发login事件
            Map<String, Object> propertiesMap = getPublicProperties();
            JSONObject properties = new JSONObject(propertiesMap);
            properties.put("role_name", roleName);
            properties.put("uuid", Q1Utils.uuid());
            properties.put("radid", MetaUtils.radid());
            properties.put("rsid", MetaUtils.rsid());
            track("login", properties);

            // 更新用户属性
            JSONObject setProperties = new JSONObject();
            // profileSet overwrites these latest_* values on every login, unlike the first_*
            // values that createRole writes once.
            setProperties.put("latest_role_name", roleName);
            setProperties.put("latest_level", level);
            setProperties.put("latest_vip_level", vipLevel);
            setProperties.put("latest_login_time", TimeUtils.currentTime());
            setProperties.put("latest_uuid", Q1Utils.uuid());
            getSensorsDataAPI().profileSet(setProperties);
            LogUtils.d("profileSet " + setProperties.toString());

            // 设置累计登录次数
            getSensorsDataAPI().profileIncrement("total_login", 1);
        } catch (Exception e) {
            Log.d(TAG, "login: Exception");
        }
    }

    /**
     * 升级埋点  只记录一次升级之后的等级
     *
     * @param newLevel
     */
    public void levelUp(int newLevel) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // The previous level comes from GameDataManager and must be read before that value is
            // updated to newLevel.
            int oldLevel = GameDataManager.getInstance().getRoleLevel();
            Map<String, Object> propertiesMap = getPublicProperties();
            JSONObject properties = new JSONObject(propertiesMap);
            properties.put("old_level", oldLevel);
            properties.put("current_level", newLevel);
            track("levelup", properties);

            JSONObject newProfile = new JSONObject();
            // Only latest_level goes into the profile, while the event carries both the old and
            // new levels.
            newProfile.put("latest_level", newLevel);
            getSensorsDataAPI().profileSet(newProfile);
            LogUtils.d("profileSet " + newProfile.toString());
        } catch (Exception e) {
            Log.d(TAG, "levelUp: Exception");
        }
    }

    /**
     * App开始启动上传Start
     */
    public void onStart() {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        // Only JSONException is caught here, so any other runtime exception thrown while building
        // the properties reaches the caller.
        try {
            JSONObject start = new JSONObject();
            start.put("PID", MetaUtils.pid());
            start.put("radid", MetaUtils.radid());
            start.put("rsid", MetaUtils.rsid());
            start.put("uuid", Q1Utils.uuid());
            // isFirst comes from ReportSpUtils and is sent alongside the device identifiers.
            start.put("isFirst", ReportSpUtils.isFirst());
            track("on_start", start);
        } catch (JSONException e) {
            Log.d(TAG, "onStart: Exception");
        }
    }

    /**
     * App结束退出上培pause
     */
    public void onPause() {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            JSONObject pause = new JSONObject();
            pause.put("PID", MetaUtils.pid());
            pause.put("radid", MetaUtils.radid());
            pause.put("rsid", MetaUtils.rsid());
            pause.put("uuid", Q1Utils.uuid());
            track("on_pause", pause);
        } catch (Exception e) {
            Log.d(TAG, "onPause: Exception");
        }
    }

    /**
     * 切换到游戏界面时启动resume
     */
    public void onResume() {
        // No mInit check here. track checks it, so before init this only builds the properties and
        // logs.
        try {
            JSONObject startSdk = new JSONObject();
            startSdk.put("PID", MetaUtils.pid());
            startSdk.put("radid", MetaUtils.radid());
            startSdk.put("rsid", MetaUtils.rsid());
            startSdk.put("uuid", Q1Utils.uuid());
            track("on_resume", startSdk);
        } catch (JSONException e) {
            Log.d(TAG, "onResume: Exception");
        }
    }

    /**
     * VIP升级埋点 只记录升级到多少级
     */
    public void vipLevelUp(int newVipLevel) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // The previous VIP level must be read from GameDataManager before that value is
            // updated to newVipLevel.
            int oldVipLevel = GameDataManager.getInstance().getVipLevel();

            Map<String, Object> propertiesMap = getPublicProperties();
            JSONObject properties = new JSONObject(propertiesMap);
            properties.put("old_vip_level", oldVipLevel);
            properties.put("current_vip_level", newVipLevel);
            track("vip_levelup", properties);

            JSONObject newProfile = new JSONObject();
            newProfile.put("latest_vip_level", newVipLevel);
            getSensorsDataAPI().profileSet(newProfile);
        } catch (Exception e) {
            Log.d(TAG, "vipLevelUp: Exception");
        }
    }

    /**
     * @return 所有事件的公共属性
     */
    private Map<String, Object> getPublicProperties() {
        // Returns a new, empty HashMap on each call, so callers can add to it without touching
        // shared state. The remove call finds no key in a fresh map.
        Map<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.remove("report_is_first");
        return propertiesMap;
    }

    /**
     * Common path for all events. It checks mInit once more, sends through the library, then logs
     * the name and properties with android.util.Log under this class's simple name. A failure is
     * logged and dropped.
     */
    private void track(String eventName, JSONObject properties) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            getSensorsDataAPI().track(eventName, properties);

            Log.d(TAG, "eventName: " + eventName);
            Log.d(TAG, "properties: " + properties.toString());
        } catch (Exception e) {
            Log.d(TAG, "track:" + eventName + " Exception");
        }
    }

    /**
     * Entry point for callers that hold a JSON string. It parses the string, copies in the public
     * properties (overwriting keys of the same name), then delegates. For example "{\"a\":1}" is
     * sent as the object with key a set to 1. Invalid JSON is caught and logged.
     */
    public void track(String eventName, String properties) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            JSONObject json = new JSONObject(properties);
            Map<String, Object> map = getPublicProperties();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                json.put(key, map.get(key));
            }
            track(eventName, json);
        } catch (Exception e) {
            Log.d(TAG, "track:" + eventName + " Exception");
        }
    }

    /**
     * No mInit check, unlike the two-argument form. A parse or library error is printed and
     * dropped.
     */
    public void profileSetOnce(String properties) {
        try {
            getSensorsDataAPI().profileSetOnce(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileSetOnce(String propertyName, Object propertyValue) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // Writes the property only if the profile does not have it yet.
            getSensorsDataAPI().profileSetOnce(propertyName, propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileSet(String properties) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            getSensorsDataAPI().profileSet(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileSet(String propertyName, Object propertyValue) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // Overwrites the property on every call.
            getSensorsDataAPI().profileSet(propertyName, propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileIncrement(String propertyName, long propertyValue) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // Adds propertyValue to the numeric property, so a negative value lowers it.
            getSensorsDataAPI().profileIncrement(propertyName, propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void profileAppend(String propertyName, String propertyValue) {
        if (!mInit) {
            LogUtils.d("please init first....");
            return;
        }

        try {
            // Appends the value to a list-type profile property.
            getSensorsDataAPI().profileAppend(propertyName, propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

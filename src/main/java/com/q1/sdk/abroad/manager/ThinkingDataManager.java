/*
 * Forwards game and account events to the ThinkingAnalytics SDK through one shared instance. init
 * must run first: it sets needThinking only when the SDK class can be loaded and both the app id
 * and the server url are non-empty, and most public methods return early while it is false. Event
 * methods build a JSONObject, usually seeded from getPublicProperties (PID, area id and current
 * role data read from GameDataManager), add event fields and pass it to the private track.
 * User-profile fields go through userSet, userSetOnce and userAdd. Role-related calls first log
 * the SDK in under an account id built from app id, area id and role id. Most exceptions are
 * caught and printed or logged, not thrown to the caller.
 */
package com.q1.sdk.abroad.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.report.util.ReportSpUtils;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ThinkingDataManager {

    /**
     * Eagerly created singleton, so every caller shares the same needThinking flag and SDK handle.
     */
    private static final ThinkingDataManager sInstance = new ThinkingDataManager();


    /**
     * Gate checked by most methods; stays false until init completes successfully.
     */
    private boolean needThinking = false;
    /**
     * Stays null until init reaches sharedInstance; every SDK call goes through
     * getThinkingAnalyticsSDK, which returns this field.
     */
    private ThinkingAnalyticsSDK mInstance;

    public static ThinkingDataManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, String serverUrl) {
        try {
            // Probes whether the SDK class is on the classpath; if the lookup throws, tracking is
            // disabled instead of failing.
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            needThinking = true;
        } catch (Exception e) {
            needThinking = false;
        }
        // Empty app id or server url disables tracking even when the SDK is present, and returns
        // without logging.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            needThinking = false;
            return;
        }
        if (!needThinking) {
            LogUtils.d("Init ThinkingAnalyticsSDK failed,please add the thinking data dependency");
            return;
        }
        mInstance = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        LogUtils.d("Init ThinkingAnalyticsSDK Succeed");
    }

    public void init(Context context) {
        // MetaUtils is initialized before its app id and server url are read.
        MetaUtils.init(context);
        init(context, MetaUtils.thinkingAppId(), MetaUtils.thinkingServerUrl());
    }

    public void login(String accountId) {
        if (!needThinking) {
            return;
        }
        getThinkingAnalyticsSDK().login(accountId);
    }

    public void userAdd(String propertyName, long amount) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().user_add(propertyName, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text must be a JSON object; malformed input is caught and printed, and nothing is sent.
     */
    public void userSet(String properties) {
        if (!needThinking) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(properties);
            userSet(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * No gate here; the JSONObject overload checks needThinking before anything reaches the SDK.
     */
    public void userSet(String propertyName, Object propertyValue) {
        try {
            JSONObject object = new JSONObject();
            object.put(propertyName, propertyValue);
            userSet(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void userSet(JSONObject properties) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().user_set(properties);
            LogUtils.d("userSet: " + properties);
        } catch (Exception e) {
            LogUtils.d("userSet failed: " + properties);
        }
    }

    /**
     * Parses the text and defers to the JSONObject overload, which applies the gate and calls
     * user_setOnce.
     */
    public void userSetOnce(String properties) {
        try {
            JSONObject jsonObject = new JSONObject(properties);
            userSetOnce(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void userSetOnce(String propertyName, Object propertyValue) {
        try {
            JSONObject object = new JSONObject();
            object.put(propertyName, propertyValue);
            userSetOnce(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userSetOnce(JSONObject properties) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().user_setOnce(properties);
            LogUtils.d("userSetOnce: " + properties);
        } catch (Exception e) {
            LogUtils.d("userSetOnce failed: " + properties);
        }
    }

    public void clearSuperProperties() {
        if (!needThinking) {
            return;
        }
        getThinkingAnalyticsSDK().clearSuperProperties();
    }

    public void setSuperProperties(String properties) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().setSuperProperties(new JSONObject(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the SDK in under this role, records the first_* profile fields once, sets total_pay,
     * then tracks create_role with the public properties plus time, uuid, radid and rsid.
     */
    public void createRole(int serverId, String serverName, int roleId, String roleName, int roleLevel, int vipLevel, int totalPay, int userId, String user) {
        try {

            thinkingSdkLogin(roleId);

            JSONObject object = new JSONObject();

            object.put("first_pid", MetaUtils.pid());

            object.put("first_pid_name", MetaUtils.pidName());

            object.put("first_server_id", serverId);

            object.put("first_server_name", serverName);

            object.put("first_role_id", roleId);

            object.put("first_createtime", TimeUtils.currentTime());

            // Stored as the literal 100, while area_id in getPublicProperties adds the environment
            // to 100.
            object.put("first_area_id", 100);

            object.put("first_user_id", userId);

            object.put("first_user", user);

            object.put("first_game_id", MetaUtils.appId());

            object.put("first_radid", MetaUtils.radid());

            object.put("first_rsid", MetaUtils.rsid());

            userSetOnce(object);

            updateTotalRevenue(totalPay);

            // Seeded from the public properties; the puts below replace any key of the same name.
            JSONObject pp = new JSONObject(getPublicProperties());

            pp.put("create_time", TimeUtils.currentTime());

            pp.put("uuid", Q1Utils.uuid());

            pp.put("radid", MetaUtils.radid());

            pp.put("rsid", MetaUtils.rsid());

            track("create_role", pp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Account id is "<appId>_<areaId>_<roleId>", where areaId is the environment offset by 100
    private void thinkingSdkLogin(int roleId) {
        int areaId = Q1Sdk.sharedInstance().getEnvironment() + 100;
        // For example, app id "g", environment 2 and role 7 give area id 102 and account id
        // "g_102_7".
        String accountId = MetaUtils.appId() + "_" + areaId + "_" + roleId;
        getThinkingAnalyticsSDK().login(accountId);
    }

    public void onStart() {
        if (!needThinking) {
            return;
        }
        try {
            // The value is read before it is reset, so the first start reports isfirst 1 and
            // stores 0, and later starts report 0.
            int isFirst = ReportSpUtils.isFirst();
            if (isFirst == 1) {
                ReportSpUtils.saveFirst(0);
            }

            // Lifecycle events carry only pid, radid, rsid and uuid, not the public role
            // properties.
            JSONObject pp = new JSONObject();

            pp.put("pid", MetaUtils.pid());

            pp.put("radid", MetaUtils.radid());

            pp.put("rsid", MetaUtils.rsid());

            pp.put("uuid", Q1Utils.uuid());

            pp.put("isfirst", isFirst);

            track("on_start", pp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onPause() {
        if (!needThinking) {
            return;
        }
        try {

            JSONObject pp = new JSONObject();

            pp.put("pid", MetaUtils.pid());

            pp.put("radid", MetaUtils.radid());

            pp.put("rsid", MetaUtils.rsid());

            pp.put("uuid", Q1Utils.uuid());

            track("on_pause", pp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onResume() {
        if (!needThinking) {
            return;
        }
        try {

            JSONObject pp = new JSONObject();

            pp.put("pid", MetaUtils.pid());

            pp.put("radid", MetaUtils.radid());

            pp.put("rsid", MetaUtils.rsid());

            pp.put("uuid", Q1Utils.uuid());

            track("on_resume", pp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateTotalRevenue(long totalPay) {
        if (!needThinking) {
            return;
        }
        try {

            // Goes through userSet(String, Object), which wraps the value in a one-key JSONObject;
            // createRole passes its int total, widened to long.
            userSet("total_pay", totalPay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateName(String roleName) {
        try {
            JSONObject up = new JSONObject();

            up.put("latest_role_name", roleName);

            userSet(up);

            JSONObject pp = new JSONObject(getPublicProperties());

            // The old name is whatever GameDataManager holds at call time, so this must run before
            // the stored name is replaced, or old and new names match.
            pp.put("old_role_name", GameDataManager.getInstance().getRoleName());

            pp.put("new_role_name", roleName);

            track("update_name", pp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the text and sends it with user_set directly, logging the raw string instead of the
     * parsed object.
     */
    public void setUserProperties(String properties) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().user_set(new JSONObject(properties));
            LogUtils.d("setUserProperties: " + properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs the SDK in under this role, tracks login with role fields added to the public
     * properties, writes the latest_* profile fields, then adds 1 to total_login.
     */
    public void login(int currentServerId, int roleId, String roleName, int roleLevel, int vipLevel, int totalPay) {
        if (!needThinking) {
            return;
        }
        try {

            thinkingSdkLogin(roleId);

            JSONObject pp = new JSONObject(getPublicProperties());

            // Replaces the role_id taken from GameDataManager with the id passed in.
            pp.put("role_id", roleId);

            pp.put("role_name", roleName);

            pp.put("role_level", roleLevel);

            pp.put("role_vip_level", vipLevel);

            pp.put("uuid", Q1Utils.uuid());

            pp.put("radid", MetaUtils.radid());

            pp.put("rsid", MetaUtils.rsid());

            track("login", pp);


            JSONObject up = new JSONObject();

            up.put("latest_role_name", roleName);

            up.put("latest_level", roleLevel);

            up.put("latest_vip_level", vipLevel);

            up.put("latest_logintime", TimeUtils.currentTime());

            up.put("latest_uuid", Q1Utils.uuid());

            userSet(up);

            userAdd("total_login", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ThinkingAnalyticsSDK getThinkingAnalyticsSDK() {
        return mInstance;
    }


    /**
     * Merges the public properties into the caller's JSON, overwriting equal keys: a caller
     * role_id of 5 is sent as 9 when GameDataManager holds role id "9".
     */
    public void track(String eventName, String properties) {
        if (!needThinking) {
            return;
        }
        try {
            JSONObject pp = new JSONObject(properties);
            Map<String, Object> map = getPublicProperties();
            for (String key : map.keySet()) {
                pp.put(key, map.get(key));
            }
            getThinkingAnalyticsSDK().track(eventName, pp);

            LogUtils.d("eventName: " + eventName);
            LogUtils.d("properties: " + pp.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the object unchanged; callers that want the public properties seed the object with
     * them first.
     */
    private void track(String eventName, JSONObject properties) {
        if (!needThinking) {
            return;
        }
        try {
            getThinkingAnalyticsSDK().track(eventName, properties);
            LogUtils.d("eventName: " + eventName);
            LogUtils.d("properties: " + properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackLevelUp(int level) {
        if (!needThinking) {
            return;
        }
        try {
            // Read before the event is sent so it reports the level held before the change; call
            // this before GameDataManager stores the new level.
            int oldLevel = GameDataManager.getInstance().getRoleLevel();

            JSONObject pp = new JSONObject(getPublicProperties());

            pp.put("old_level", oldLevel);

            pp.put("current_level", level);

            track("levelup", pp);


            JSONObject up = new JSONObject();

            up.put("latest_level", level);

            userSet(up);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackVipLevelUp(int vipLevel) {
        if (!needThinking) {
            return;
        }
        try {

            // Same ordering as trackLevelUp: the previous VIP level must still be in
            // GameDataManager.
            int oldVipLevel = GameDataManager.getInstance().getVipLevel();

            JSONObject pp = new JSONObject(getPublicProperties());

            pp.put("old_vip_level", oldVipLevel);

            pp.put("current_vip_level", vipLevel);

            track("vip_levelup", pp);


            JSONObject up = new JSONObject();

            up.put("latest_vip_level", vipLevel);

            userSet(up);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new map on each call. area_id is 100 plus the environment, so environment 1 gives
     * 101. An empty role id becomes 0; a non-numeric one makes Integer.parseInt throw
     * NumberFormatException, which the callers here catch in their try blocks.
     */
    public Map<String, Object> getPublicProperties() {
        Map<String, Object> pp = new HashMap<>();

        pp.put("PID", MetaUtils.pid());

        pp.put("area_id", 100 + Q1Sdk.sharedInstance().getEnvironment());

        String roleId = GameDataManager.getInstance().getRoleId();

        pp.put("role_id", TextUtils.isEmpty(roleId) ? 0 : Integer.parseInt(roleId));

        pp.put("role_level", GameDataManager.getInstance().getRoleLevel());

        pp.put("role_vip_level", GameDataManager.getInstance().getVipLevel());

        pp.put("server_id", GameDataManager.getInstance().getServerId());

        pp.put("game_user_id", GameDataManager.getInstance().getGameUserId());

        return pp;
    }

    public void logout() {
        if (!needThinking) {
            return;
        }

        try {

            // Tracks logout while the account id is still set, then flushes queued data before the
            // SDK logout.
            JSONObject pp = new JSONObject(getPublicProperties());

            track("logout", pp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getThinkingAnalyticsSDK().flush();
        getThinkingAnalyticsSDK().logout();
    }
}

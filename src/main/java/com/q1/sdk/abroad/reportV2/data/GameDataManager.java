package com.q1.sdk.abroad.reportV2.data;

import android.text.TextUtils;

import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.reportV2.constants.SDKActionList;
import com.q1.sdk.abroad.util.LogUtils;

import java.util.Arrays;

/**
 * SDK 内部数据管理器
 */
public class GameDataManager {
    private static final String TAG = "GameDataManager.";
    /**
     * Actions whose event data is saved into the stored role info.
     */
    private final String[] SAVE_FILTER_TYPE = new String[]{SDKActionList.SELECT_SERVER.eventName,
            SDKActionList.ROLE_LOGIN.eventName, SDKActionList.CREATE_ROLE.eventName, SDKActionList.LEVEL_UP.eventName};
    /**
     * Actions that reset the stored role info.
     */
    private final String[] CLEAN_FILTER_TYPE = new String[]{SDKActionList.SDK_LOGOUT.eventName, SDKActionList.ROLE_LOGOUT.eventName};

    private String serverName = "";
    private int serverId;
    private String roleId = "";
    private String roleName = "";
    private int roleLevel;
    private int vipLevel;
    private String gameUserId = "";
    private boolean mIsRoleLogin;
    private volatile int mSaves;

    /**
     * The holder class creates the single instance on first call, through JVM class
     * initialization.
     */
    public static GameDataManager getInstance() {
        return GameDataManager.GameDataManagerHolder.INSTANCE;
    }

    public int getServerId() {
        return serverId;
    }


    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    /**
     * The event's data is merged into the stored data: a field the event leaves empty keeps its
     * stored value, so a levelUp without serverName keeps the stored server name.
     */
    public void saveIfNeed(EventParams eventParams) {
        if (needSaveRoleInfo(eventParams.getAction())) {
            GameData gameData = GameData.event2GameData(eventParams);
            save(gameData);
        }
    }

    public void cleanIfNeed(EventParams eventParams) {
        if (needCleanRoleInfo(eventParams.getAction())) {
            clearRoleData();
        }
    }

    /**
     * loginId and totalRevenue are not kept, and the role-login flag is left as it is. A field
     * gameData leaves empty (null, "" or 0) keeps its stored value.
     */
    public void save(GameData gameData) {
        if (gameData == null) {
            LogUtils.e(TAG + "save() GameData is null");
            return;
        }
        this.roleId = TextUtils.isEmpty(gameData.getRoleId()) ? roleId : gameData.getRoleId();
        this.serverId = gameData.getServerId() > 0 ? gameData.getServerId() : serverId;
        this.serverName = TextUtils.isEmpty(gameData.getServerName()) ? serverName : gameData.getServerName();
        this.roleName = TextUtils.isEmpty(gameData.getRoleName()) ? roleName : gameData.getRoleName();
        this.roleLevel = gameData.getRoleLevel() > 0 ? gameData.getRoleLevel() : roleLevel;
        this.vipLevel = gameData.getVipLevel() > 0 ? gameData.getVipLevel() : vipLevel;
        this.gameUserId = TextUtils.isEmpty(gameData.getGameUserId()) ? gameUserId : gameData.getGameUserId();
        mSaves++;
    }

    /**
     * How many times role data was saved, so a later clean can tell whether a newer role came in.
     */
    public int getSaves() {
        return mSaves;
    }

    /**
     * Unlike save, this also resets the role-login flag.
     */
    public void clearRoleData() {
        this.roleId = "";
        this.serverId = 0;
        this.serverName = "";
        this.roleName = "";
        this.roleLevel = 0;
        this.vipLevel = 0;
        this.gameUserId = "";
        this.mIsRoleLogin = false;
    }

    private boolean needSaveRoleInfo(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return Arrays.asList(SAVE_FILTER_TYPE).contains(action);
    }

    private boolean needCleanRoleInfo(String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return Arrays.asList(CLEAN_FILTER_TYPE).contains(action);
    }

    public boolean isRoleLogin() {
        return mIsRoleLogin;
    }

    public void setRoleLogin(boolean roleLogin) {
        this.mIsRoleLogin = roleLogin;
    }

    private static class GameDataManagerHolder {
        private static final GameDataManager INSTANCE = new GameDataManager();
    }

}

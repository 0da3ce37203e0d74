/*
 * Holds a snapshot of the player's server and role details. event2GameData copies from EventParams
 * only the fields that carry a value (a positive number or a non-empty string) into a
 * GameDataBuilder, and build copies every builder field into a new GameData. The builder's fields
 * start as null and 0, so a string the event left empty ends up null rather than the "" declared
 * here. GameDataManager.save treats null, empty and 0 alike and keeps the stored value in each
 * case.
 */
package com.q1.sdk.abroad.reportV2.data;

import android.text.TextUtils;

import com.q1.sdk.abroad.report.entity.EventParams;

public class GameData {

    /**
     * These initial values last only for instances made without the builder, because build
     * overwrites every field.
     */
    private int serverId = 0;
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private int roleLevel = 0;
    private int vipLevel = 0;
    /**
     * Stored as an int; event2GameData copies it only when it is positive.
     */
    private int totalRevenue = 0;

    private String gameUserId = "";
    private String loginId = "";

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

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public int getTotalRevenue() {
        return totalRevenue;
    }

    public String getLoginId() {
        return loginId;
    }

    /**
     * Example: serverId 0, roleLevel -3 and an empty serverName are all skipped, so the result has
     * serverId 0, roleLevel 0 and serverName null, while roleId "r1" and vipLevel 2 are copied as
     * they are.
     */
    public static GameData event2GameData(EventParams eventParams) {
        GameDataBuilder gameDataBuilder = GameDataBuilder.aGameData();

        if (eventParams.getServerId() > 0) {
            gameDataBuilder.serverId(eventParams.getServerId());
        }
        if (!TextUtils.isEmpty(eventParams.getServerName())) {
            gameDataBuilder.serverName(eventParams.getServerName());
        }
        if (!TextUtils.isEmpty(eventParams.getRoleId())) {
            gameDataBuilder.roleId(eventParams.getRoleId());
        }
        if (!TextUtils.isEmpty(eventParams.getRoleName())) {
            gameDataBuilder.roleName(eventParams.getRoleName());
        }
        if (eventParams.getRoleLevel() > 0) {
            gameDataBuilder.roleLevel(eventParams.getRoleLevel());
        }
        if (eventParams.getVipLevel() > 0) {
            gameDataBuilder.vipLevel(eventParams.getVipLevel());
        }
        if (eventParams.getTotalRevenue() > 0) {
            gameDataBuilder.totalRevenue(eventParams.getTotalRevenue());
        }
        if (!TextUtils.isEmpty(eventParams.getGameUserId())) {
            gameDataBuilder.gameUserId(eventParams.getGameUserId());
        }
        if (!TextUtils.isEmpty(eventParams.getLoginId())) {
            gameDataBuilder.loginId(eventParams.getLoginId());
        }
        return gameDataBuilder.build();
    }

    /**
     * The private constructor makes aGameData the only way to get a builder; each setter
     * overwrites its field and returns the builder so calls can be chained.
     */
    public static final class GameDataBuilder {
        private int serverId;
        private String serverName;
        private String roleId;
        private String roleName;
        private int roleLevel;
        private int vipLevel;
        private int totalRevenue;

        private String gameUserId;
        private String loginId;

        private GameDataBuilder() {
        }

        public static GameDataBuilder aGameData() {
            return new GameDataBuilder();
        }

        public GameDataBuilder serverId(int serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameDataBuilder serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public GameDataBuilder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public GameDataBuilder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public GameDataBuilder roleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }


        public GameDataBuilder vipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
            return this;
        }

        public GameDataBuilder totalRevenue(int totalRevenue) {
            this.totalRevenue = totalRevenue;
            return this;
        }

        public GameDataBuilder gameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public GameDataBuilder loginId(String loginId) {
            this.loginId = loginId;
            return this;
        }

        /**
         * Every field is assigned, including ones no setter touched, which keep their Java
         * defaults of null or 0.
         */
        public GameData build() {
            GameData gameData = new GameData();
            gameData.loginId = this.loginId;
            gameData.totalRevenue = this.totalRevenue;
            gameData.serverName = this.serverName;
            gameData.roleId = this.roleId;
            gameData.roleLevel = this.roleLevel;
            gameData.gameUserId = this.gameUserId;
            gameData.roleName = this.roleName;
            gameData.vipLevel = this.vipLevel;
            gameData.serverId = this.serverId;
            return gameData;
        }
    }
}

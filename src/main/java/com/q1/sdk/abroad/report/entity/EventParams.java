/*
 * Holds the fields of one report event, filled through Builder, which writes straight into a
 * single instance. Only action and extra also have setters, and the extra text is the form that
 * ReportUtils.decomposeExtra splits into a map.
 */
package com.q1.sdk.abroad.report.entity;

/**
 * One report event: its action, the extra "k=v;k2=v2;" text, and the user, role, server and order it is about.
 */
public class EventParams {

    private String action;
    private String extra;
    private String userId;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    private int totalRevenue;
    private String gameUserId;
    private String loginId;
    /**
     * Kept as text, like the order number and the currency, with no parsing here.
     */
    private String amount;
    private String orderNo;
    private String payCurrencyType;

    public String getAction() {
        return action;
    }

    /**
     * Can change action after build, on the same object the builder returned.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getTotalRevenue() {
        return totalRevenue;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getLoginId() {
        return loginId;
    }

    public static final class Builder {
        /**
         * Created together with the builder and returned by every build, so a second build gives
         * the same object, and a builder call made after build changes an event already handed
         * out.
         */
        private final EventParams params = new EventParams();

        public Builder action(String action) {
            params.action = action;
            return this;
        }

        public Builder extra(String extra) {
            params.extra = extra;
            return this;
        }

        public Builder userId(String userId) {
            params.userId = userId;
            return this;
        }

        public Builder serverId(int serverId) {
            params.serverId = serverId;
            return this;
        }

        public Builder roleId(String roleId) {
            params.roleId = roleId;
            return this;
        }

        public Builder roleName(String roleName) {
            params.roleName = roleName;
            return this;
        }

        public Builder roleLevel(int roleLevel) {
            params.roleLevel = roleLevel;
            return this;
        }

        public Builder amount(String amount) {
            params.amount = amount;
            return this;
        }

        public Builder orderNo(String orderNo) {
            params.orderNo = orderNo;
            return this;
        }

        public Builder payCurrencyType(String payCurrencyType) {
            params.payCurrencyType = payCurrencyType;
            return this;
        }

        public EventParams build() {
            // No copy and no validation: fields that were never set stay null, or 0 for the ints.
            return params;
        }
    }
}

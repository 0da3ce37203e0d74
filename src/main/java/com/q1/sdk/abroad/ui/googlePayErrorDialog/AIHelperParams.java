/*
 * Holds the fields describing a failed payment, from app and process ids to the game order and the
 * response code and message, as public mutable strings.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

public class AIHelperParams {

    public AIHelperParams(String appName, String PID, String roleId,
                          String userId, String gameOrderNo,
                          String responseCode, String responseMsg) {
        AppName = appName;
        this.PID = PID;
        RoleId = roleId;
        UserId = userId;
        GameOrderNo = gameOrderNo;
        ResponseCode = responseCode;
        ResponseMsg = responseMsg;
    }

    public String AppName;
    public String PID;//androidPid
    public String RoleId;//游戏角色Id
    public String UserId;
    public String GameOrderNo;//游戏订单Id
    public String ResponseCode;//错误码
    public String ResponseMsg;

    /**
     * Joins the fields inside braces; AppName alone is unquoted, the rest are wrapped in single
     * quotes, and null fields print as null, e.g. {AppName=Demo, PID='null', ...}.
     */
    @Override
    public String toString() {
        return "{" +
                "AppName=" + AppName +
                ", PID='" + PID + '\'' +
                ", RoleId='" + RoleId + '\'' +
                ", UserId='" + UserId + '\'' +
                ", GameOrderNo='" + GameOrderNo + '\'' +
                ", ResponseCode='" + ResponseCode + '\'' +
                ", ResponseMsg='" + ResponseMsg + '\'' +
                '}';
    }
}

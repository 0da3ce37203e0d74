/*
 * Envelope of the remote config reply: success flag, raw data, message, error code, and the
 * ConfigBean in result.
 */
package com.q1.sdk.apm.config;

public class RemoteConfigRsp {
    public boolean succeed;
    public String data;
    public String message;
    public ConfigBean result;
    public int errorCode;

    /**
     * result starts as a bean with crash, block and log switches on, so a response object is never
     * created without a config.
     */
    public RemoteConfigRsp() {
        result = new ConfigBean();
        result.openCrash = true;
        result.openBlocked = true;
        result.setOpenLog(true);
    }

    @Override
    public String toString() {
        return "RemoteConfigRsp{" +
                "succeed=" + succeed +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", errorCode=" + errorCode +
                '}';
    }

}

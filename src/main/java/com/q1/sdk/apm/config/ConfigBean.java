/*
 * Carries the APM settings delivered in a remote config response: log levels and upload options,
 * crash and block-monitoring switches, block sampling values, blacklists and custom report
 * parameters. GlobalConfig.setConfigBean reads these public fields to set up logging, block
 * detection, crash capture and report filtering. openLog is the only field behind accessors, so
 * turning logging off always leaves a warning in the log.
 */
package com.q1.sdk.apm.config;

import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.CommonResult;

import java.util.List;

public class ConfigBean extends CommonResult {

    public boolean isOpenLog() {
        return openLog;
    }

    /**
     * The warning is written before the field changes, so the switch-off message itself is still
     * logged.
     */
    public void setOpenLog(boolean openLog) {
        if (!openLog) {
            LogUtils.w(TAG, "日志关闭");
        }
        this.openLog = openLog;
    }

    public int reportLevel;
    public int logLevel;
    public String logKey;
    public int logValidity;
    public int logUpLoading;
    public String logUpLoadingUrl;
    public boolean openCrash;
    public boolean openBlocked;
    public int blockedFps;
    public int blockedIntervalValue;
    public List<String> paramsBlackList;
    public String customParams;
    public List<String> reportBlackList;
    public List<String> reportParams;
    public List<ReportEventDTO> reportEvent;
    public int logcatLevel;

    private boolean openLog;
    /**
     * An instance field rather than a static constant, so each bean holds its own copy of the tag.
     */
    private final String TAG = "Q1SDK_APM_Cfg";

    /**
     * Holds key-name constants as plain strings.
     */
    public static class CustomParams {
        public static final String NetCheckSwitch = "NetCheckSwitch";
        //日志模块功能开关
        public static final String LogReportSwitch = "LogReportSwitch";
    }

    /**
     * One event entry: an event name paired with the list of field names that belong to it.
     */
    public static class ReportEventDTO {
        public String eventName;
        public List<String> fieldList;
    }

    @Override
    public String toString() {
        return "ConfigBean{" +
                "openLog=" + openLog +
                ", reportLevel=" + reportLevel +
                ", logLevel=" + logLevel +
                ", logKey='" + (logKey != null ? "***" : null) + '\'' +
                ", logValidity=" + logValidity +
                ", logUpLoading=" + logUpLoading +
                ", logUpLoadingUrl='" + logUpLoadingUrl + '\'' +
                ", openCrash=" + openCrash +
                ", openBlocked=" + openBlocked +
                ", blockedFps=" + blockedFps +
                ", blockedIntervalValue=" + blockedIntervalValue +
                ", paramsBlackList=" + paramsBlackList +
                ", customParams='" + customParams + '\'' +
                ", reportBlackList=" + reportBlackList +
                ", reportParams=" + reportParams +
                ", reportEvent=" + reportEvent +
                '}';
    }
}

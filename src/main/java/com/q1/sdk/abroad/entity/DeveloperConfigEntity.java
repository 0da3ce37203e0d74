/*
 * Models a developer configuration response for logging. It covers whether logs print, the levels
 * for logcat, reporting and writing, log validity and upload, crash and blocked collection, and
 * report filters. Many fields are typed Object, so they hold whatever shape was assigned.
 * customParams is kept as a string and mCustomParamsMap as a map. Nothing here converts one into
 * the other. CustomParams models a single Key/Value pair.
 */
package com.q1.sdk.abroad.entity;

import java.util.Map;

public class DeveloperConfigEntity extends BaseRespEntityV2{

    private resultBean result;


    public resultBean getResult() {
        return result;
    }

    public void setResult(resultBean result) {
        this.result = result;
    }

    public static class resultBean {

        /**
         * Object-typed fields such as id and name can hold any value type. Check the runtime type
         * before casting.
         */
        private Object id;
        private Object name;
        private boolean openLog;				// 是否打印日志
        private int logcatLevel;				// logcat的日志等级
        private int reportLevel;				// 发布log的等级
        private int logLevel;            //日志写入等级
        private Object logKey;
        private int logValidity;				// 日志收集的有效期
        private int logUpLoading;			// 是否上传日志文件
        private Object logUpLoadingUrl;
        private boolean openCrash;			// 是否进行crash日志收集
        /**
         * Stored as given. This class applies no range or unit to blockedFps or
         * blockedIntervalValue, and both read as 0 when unset.
         */
        private boolean openBlocked;
        private int blockedFps;
        private int blockedIntervalValue;
        /**
         * These four report settings are untyped Object values. Their structure is decided by
         * whatever assigned them, not by this class.
         */
        private Object reportBlackList;
        private Object paramsBlackList;
        private Object reportParams;
        private Object reportEvent;
        /**
         * The raw string form of the custom parameters. mCustomParamsMap is a separate field, so
         * setting one leaves the other unchanged.
         */
        private String customParams;
        /**
         * The field name carries an m prefix that its accessors (getCustomParamsMap,
         * setCustomParamsMap) drop. This matters to any mapper that matches fields by name.
         */
        private Map<String,Object> mCustomParamsMap;

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public Object getName() {
            return name;
        }

        public void setName(Object name) {
            this.name = name;
        }

        public boolean isOpenLog() {
            return openLog;
        }

        public void setOpenLog(boolean openLog) {
            this.openLog = openLog;
        }

        public int getLogcatLevel() {
            return logcatLevel;
        }

        public void setLogcatLevel(int logcatLevel) {
            this.logcatLevel = logcatLevel;
        }

        public int getReportLevel() {
            return reportLevel;
        }

        public void setReportLevel(int reportLevel) {
            this.reportLevel = reportLevel;
        }

        public int getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }

        public Object getLogKey() {
            return logKey;
        }

        public void setLogKey(Object logKey) {
            this.logKey = logKey;
        }

        public int getLogValidity() {
            return logValidity;
        }

        public void setLogValidity(int logValidity) {
            this.logValidity = logValidity;
        }

        public int getLogUpLoading() {
            return logUpLoading;
        }

        public void setLogUpLoading(int logUpLoading) {
            this.logUpLoading = logUpLoading;
        }

        public Object getLogUpLoadingUrl() {
            return logUpLoadingUrl;
        }

        public void setLogUpLoadingUrl(Object logUpLoadingUrl) {
            this.logUpLoadingUrl = logUpLoadingUrl;
        }

        public boolean isOpenCrash() {
            return openCrash;
        }

        public void setOpenCrash(boolean openCrash) {
            this.openCrash = openCrash;
        }

        public boolean isOpenBlocked() {
            return openBlocked;
        }

        public void setOpenBlocked(boolean openBlocked) {
            this.openBlocked = openBlocked;
        }

        public int getBlockedFps() {
            return blockedFps;
        }

        public void setBlockedFps(int blockedFps) {
            this.blockedFps = blockedFps;
        }

        public int getBlockedIntervalValue() {
            return blockedIntervalValue;
        }

        public void setBlockedIntervalValue(int blockedIntervalValue) {
            this.blockedIntervalValue = blockedIntervalValue;
        }

        public Object getReportBlackList() {
            return reportBlackList;
        }

        public void setReportBlackList(Object reportBlackList) {
            this.reportBlackList = reportBlackList;
        }

        public Object getParamsBlackList() {
            return paramsBlackList;
        }

        public void setParamsBlackList(Object paramsBlackList) {
            this.paramsBlackList = paramsBlackList;
        }

        public Object getReportParams() {
            return reportParams;
        }

        public void setReportParams(Object reportParams) {
            this.reportParams = reportParams;
        }

        public Object getReportEvent() {
            return reportEvent;
        }

        public void setReportEvent(Object reportEvent) {
            this.reportEvent = reportEvent;
        }

        public String getCustomParams() {
            return customParams;
        }

        public void setCustomParams(String customParams) {
            this.customParams = customParams;
        }

        /**
         * Returns the stored map itself, not a copy, so changes the caller makes show up in this
         * object.
         */
        public Map<String, Object> getCustomParamsMap() {
            return mCustomParamsMap;
        }

        /**
         * Stores the caller's map reference directly. Later changes to that map are visible here.
         */
        public void setCustomParamsMap(Map<String, Object> mCustomParamsMap) {
            this.mCustomParamsMap = mCustomParamsMap;
        }

        /**
         * Prints every field, including both forms of the custom parameters. The label says
         * DeveloperConfigEntity although this is the inner result type.
         */
        @Override
        public String toString() {
            return "DeveloperConfigEntity{" +
                    "id=" + id +
                    ", name=" + name +
                    ", openLog=" + openLog +
                    ", logcatLevel=" + logcatLevel +
                    ", reportLevel=" + reportLevel +
                    ", logLevel=" + logLevel +
                    ", logKey=" + logKey +
                    ", logValidity=" + logValidity +
                    ", logUpLoading=" + logUpLoading +
                    ", logUpLoadingUrl=" + logUpLoadingUrl +
                    ", openCrash=" + openCrash +
                    ", openBlocked=" + openBlocked +
                    ", blockedFps=" + blockedFps +
                    ", blockedIntervalValue=" + blockedIntervalValue +
                    ", reportBlackList=" + reportBlackList +
                    ", paramsBlackList=" + paramsBlackList +
                    ", reportParams=" + reportParams +
                    ", reportEvent=" + reportEvent +
                    ", customParams='" + customParams + '\'' +
                    ", mCustomParamsMap=" + mCustomParamsMap +
                    '}';
        }

        /**
         * One key/value pair. The capitalized field names Key and Value fix the JSON keys expected
         * if fields are matched by name.
         */
        public static class CustomParams {

            private String Key;
            private String Value;

            public String getKey() {
                return Key;
            }

            public void setKey(String Key) {
                this.Key = Key;
            }

            public String getValue() {
                return Value;
            }

            public void setValue(String Value) {
                this.Value = Value;
            }
        }
    }
}

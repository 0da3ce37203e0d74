/*
 * Holds the reporter's settings, together with a builder that fills them in with defaults. build
 * sets every field of a new config and hands over the builder's collections themselves rather than
 * copies. Each interceptor chain step reads the black and white list settings, and each call run
 * reads the interceptor list, both from the config held by ReportRepository. The plain constructor
 * leaves the collections null, which those readers treat as empty.
 */
package com.q1.common.reporter.entity;

import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 包装上报配置信息
 */
public class ReportConfig {

    private boolean isEncryption;

    private String encryptionKey;

    //上报失败是否重试
    private boolean isRetry;

    //上报失败时，重试的次数
    private int retryCount;

    //重试时间间隔，单位（毫秒）
    private long retryIntervalMillis;

    // 是否使用上报黑名单
    private boolean isUsingBlack;
    // 是否使用上报白名单
    private boolean isUsingWhite;
    //黑名单
    private HashSet<String> blackList;
    //白名单
    private HashSet<String> whiteList;

    private boolean isDebug;

    /**
     * These run between the built-in validity check and the strategies interceptor, in list order;
     * null means there are none.
     */
    private List<ReportInterceptor> interceptors;

    private HashSet<ReportStrategy> reportStrategies;

    // api版本
    private int apiVersion = 1;

    private String appKey;
    private String pid;

    public boolean isEncryption() {
        return isEncryption;
    }

    public void setEncryption(boolean encryption) {
        isEncryption = encryption;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryIntervalMillis() {
        return retryIntervalMillis;
    }

    public void setRetryIntervalMillis(long retryIntervalMillis) {
        this.retryIntervalMillis = retryIntervalMillis;
    }

    public boolean isUsingBlack() {
        return isUsingBlack;
    }

    public void setUsingBlack(boolean usingBlack) {
        isUsingBlack = usingBlack;
    }

    public boolean isUsingWhite() {
        return isUsingWhite;
    }

    public void setUsingWhite(boolean usingWhite) {
        isUsingWhite = usingWhite;
    }

    /**
     * Returns null when the config was made with the plain constructor or built after
     * blackList(null); RealInterceptorChain substitutes an empty set in that case.
     */
    public HashSet<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(HashSet<String> blackList) {
        this.blackList = blackList;
    }

    public HashSet<String> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(HashSet<String> whiteList) {
        this.whiteList = whiteList;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Null unless set; ReportCall then adds no extra interceptors.
     */
    public List<ReportInterceptor> getInterceptors() {
        return interceptors;
    }

    public void setInterceptors(List<ReportInterceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public HashSet<ReportStrategy> getReportStrategies() {
        return reportStrategies;
    }

    public void setReportStrategies(HashSet<ReportStrategy> reportStrategies) {
        this.reportStrategies = reportStrategies;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * A config built with no setter calls has retry off with a count of 0 and an interval of 0.
     * Both list switches are off with empty lists, the interceptor list and strategy set are
     * empty, and apiVersion is 1. Each setter returns the same builder so calls can be chained,
     * and no value is checked.
     */
    public static final class ReportConfigBuilder {

        //是否加密上报
        private boolean isEncryption;

        //加密密钥
        private String encryptionKey;

        //上报失败是否重试
        private boolean isRetry;

        //上报失败时，重试的次数
        private int retryCount;

        //重试时间间隔
        private long retryIntervalMillis;

        //是否使用上报黑名单
        private boolean isUsingBlack;

        //是否使用上报白名单
        private boolean isUsingWhite;

        //上报黑名单
        private HashSet<String> blackList = new HashSet<>();

        //上报白名单
        private HashSet<String> whiteList = new HashSet<>();

        private boolean isDebug;

        // 对于客户端业务而言的拦截器
        private List<ReportInterceptor> interceptors = new ArrayList<>();

        /**
         * Being a HashSet, adding a strategy equal to one already present has no effect; equality
         * depends on ReportStrategy.
         */
        private HashSet<ReportStrategy> reportStrategies = new HashSet<>();

        private int apiVersion = 1;

        private String appKey;

        private String pid;

        public ReportConfigBuilder encryptionKey(String encryptionKey) {
            this.encryptionKey = encryptionKey;
            return this;
        }

        public ReportConfigBuilder isEncryption(boolean isEncryption) {
            this.isEncryption = isEncryption;
            return this;
        }

        public ReportConfigBuilder isRetry(boolean isRetry) {
            this.isRetry = isRetry;
            return this;
        }

        /**
         * Stored as given, so a zero or negative count is kept.
         */
        public ReportConfigBuilder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public ReportConfigBuilder retryIntervalMillis(long millis) {
            this.retryIntervalMillis = millis;
            return this;
        }

        public ReportConfigBuilder isUsingBlack(boolean isUsingBlack) {
            this.isUsingBlack = isUsingBlack;
            return this;
        }

        public ReportConfigBuilder isUsingWhite(boolean isUsingWhite) {
            this.isUsingWhite = isUsingWhite;
            return this;
        }

        /**
         * The set passed in is stored as is, so later changes to it show in the built config.
         */
        public ReportConfigBuilder blackList(HashSet<String> blackList) {
            this.blackList = blackList;
            return this;
        }

        public ReportConfigBuilder whiteList(HashSet<String> whiteList) {
            this.whiteList = whiteList;
            return this;
        }

        public ReportConfigBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * Replaces the default list by reference; addInterceptor then appends to that same list.
         */
        public ReportConfigBuilder interceptors(List<ReportInterceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public ReportConfigBuilder addInterceptor(ReportInterceptor interceptor) {
            // There is no null check here, so after interceptors(null) this throws
            // NullPointerException.
            this.interceptors.add(interceptor);
            return this;
        }

        public ReportConfigBuilder reportStrategies(HashSet<ReportStrategy> reportStrategies) {
            this.reportStrategies = reportStrategies;
            return this;
        }

        /**
         * Strategies accumulate: each one is added to the current set, which is created on demand
         * if reportStrategies(null) was called.
         */
        public ReportConfigBuilder addStrategies(ReportStrategy strategy) {
            if (this.reportStrategies == null) {
                this.reportStrategies = new HashSet<>();
            }
            this.reportStrategies.add(strategy);
            return this;
        }

        public ReportConfigBuilder apiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public ReportConfigBuilder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ReportConfigBuilder pid(String pid) {
            this.pid = pid;
            return this;
        }

        /**
         * Collections are passed by reference, so adding an interceptor or strategy through this
         * builder after build also changes the built config.
         */
        public ReportConfig build() {
            ReportConfig config = new ReportConfig();
            // Retry count and interval go through setters; the other fields are assigned directly,
            // which the nested class is allowed to do.
            config.setRetryCount(retryCount);
            config.setRetryIntervalMillis(retryIntervalMillis);
            config.setBlackList(blackList);
            config.setWhiteList(whiteList);
            config.setInterceptors(interceptors);
            config.isRetry = isRetry;

            config.reportStrategies = reportStrategies;

            config.isDebug = isDebug;
            config.isUsingWhite = isUsingWhite;
            config.isUsingBlack = isUsingBlack;
            config.isEncryption = isEncryption;
            config.encryptionKey = encryptionKey;

            // Unset values keep the builder's defaults: apiVersion stays 1, and pid and appKey
            // stay null.
            config.apiVersion = apiVersion;
            config.pid = pid;
            config.appKey = appKey;

            return config;
        }
    }
}

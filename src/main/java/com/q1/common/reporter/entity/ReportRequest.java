/*
 * Describes one report: an action name, parameter and extension maps, a set of targets, and a
 * creation time in seconds. It also carries a retry counter that can change later. The Builder
 * gathers these values, and build rejects an empty action or an empty target set. newCall and
 * track wrap the built request in a ReportCall, so each builder track starts a fresh call on a
 * fresh request.
 */
package com.q1.common.reporter.entity;

import android.text.TextUtils;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.callback.ReportCallback;
import com.q1.common.reporter.core.ReportCall;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 包装上报请求
 */
public class ReportRequest {

    private final String action;
    //请求创建时间，单位秒
    private final String createTime;
    private final HashMap<String, Object> paramsMaps;
    private final HashMap<String, Object> reportExtMaps;
    private final HashSet<ReportTarget> reportTargets;
    private int retryCount = 0;

    private ReportRequest(Builder builder) {
        this.action = builder.action;
        // Taken when the request is built, in whole seconds as a string: 12345 ms gives "12".
        this.createTime = String.valueOf(System.currentTimeMillis() / 1000L);
        // The builder's maps and target set are kept by reference, so later calls on the same
        // builder change this request too.
        this.paramsMaps = builder.paramsMaps;
        this.reportExtMaps = builder.reportExtMaps;
        this.reportTargets = builder.reportTargets;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAction() {
        return action;
    }

    public String getCreateTime() {
        return createTime;
    }

    public HashMap<String, Object> getParamsMaps() {
        return paramsMaps;
    }

    public HashMap<String, Object> getReportExtMaps() {
        return reportExtMaps;
    }

    public HashSet<ReportTarget> getReportTargets() {
        return reportTargets;
    }

    /**
     * Each call to this creates a new ReportCall, so the same request can be tracked again through
     * a second call even though one call runs only once.
     */
    public ReportCall newCall() {
        return new ReportCall(this);
    }

    public static final class Builder {

        private String action;

        private HashMap<String, Object> paramsMaps = new HashMap<>();

        private HashMap<String, Object> reportExtMaps = new HashMap<>();

        private HashSet<ReportTarget> reportTargets = new HashSet<>();

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        /**
         * A later value for the same key overwrites an earlier one, and the HashMap accepts null
         * keys and values.
         */
        public Builder params(String paramsKey, Object paramsValue) {
            this.paramsMaps.put(paramsKey, paramsValue);
            return this;
        }

        public Builder params(Map<String, Object> map) {
            if (map != null) {
                this.paramsMaps.putAll(map);
            }
            return this;
        }

        public Builder ext(String extKey, Object extValue) {
            this.reportExtMaps.put(extKey, extValue);
            return this;
        }

        public Builder ext(Map<String, Object> map) {
            if (map != null) {
                this.reportExtMaps.putAll(map);
            }
            return this;
        }

        /**
         * Passing the same target twice keeps one entry, because duplicates collapse in the set.
         */
        public Builder target(ReportTarget... reportTargets) {
            this.reportTargets.addAll(Arrays.asList(reportTargets));
            return this;
        }

        public Builder target(HashSet<ReportTarget> reportTargets) {
            this.reportTargets.addAll(reportTargets);
            return this;
        }

        public ReportRequest build() {
            if (TextUtils.isEmpty(this.action)) {
                throw new RuntimeException("build ReportRequest failed,action is empty.");
            }
            // Both checks throw a plain RuntimeException, so newCall and track on the builder fail
            // at once, before any call is queued.
            if (this.reportTargets == null || this.reportTargets.size() == 0) {
                throw new RuntimeException("build ReportRequest failed,reportTargets is null.");
            }
            return new ReportRequest(this);
        }

        public ReportCall newCall() {
            return new ReportCall(build());
        }

        public void track() {
            new ReportCall(build()).track();
        }

        public void track(ReportCallback callback) {
            new ReportCall(build()).track(callback);
        }
    }
}

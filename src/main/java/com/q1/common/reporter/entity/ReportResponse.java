/*
 * Result of one pass through the report chain.
 */
package com.q1.common.reporter.entity;

/**
 * Outcome of one report: code 0 is success.
 */
public class ReportResponse {

    private final ReportRequest request;
    /**
     * Negative codes come from the chain's links, such as -1 refused, -2 no strategy, -3 post
     * failed and -4 server refusal.
     */
    private final int code;
    private final String msg;

    public ReportResponse(ReportRequest request, int code, String msg) {
        this.request = request;
        this.code = code;
        this.msg = msg;
    }

    public ReportRequest getRequest() {
        return request;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // A null request prints as action=null.
        return "ReportResponse{action=" + (request == null ? null : request.getAction()) + ", code=" + code + ", msg='" + msg + "'}";
    }
}

/*
 * Pairs a report type code with its body; reportTypeStr turns the code into a readable label.
 */
package com.q1.sdk.apm.bean;

/**
 * The payload of a report task. reportType: 1 event, 2 log, 16 crash, 48 block, 49 blockV2, 64 ANR.
 */
public class ReportInfo {
    public int reportType;
    public Object reportBody;

    public ReportInfo(int reportType, Object reportBody) {
        this.reportType = reportType;
        this.reportBody = reportBody;
    }

    public String reportTypeStr() {
        switch (reportType) {
            case 1:
                return "Event";
            case 2:
                return "log";
            case 16:
                return "crash";
            case 48:
                return "block";
            case 49:
                return "blockV2";
            case 64:
                return "ANR";
            default:
                // An unknown code shows as its number, e.g. 7 gives "7".
                return String.valueOf(reportType);
        }
    }
}

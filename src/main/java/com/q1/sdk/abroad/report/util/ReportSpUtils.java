/*
 * Turns Q1SpUtils' boolean first-start flag into 1 or 0 and back, and passes the start count
 * through.
 */
package com.q1.sdk.abroad.report.util;

import com.q1.sdk.abroad.util.Q1SpUtils;

/**
 * The first-start flag (1 until the first start has been reported) and the start count, kept by Q1SpUtils.
 */
public class ReportSpUtils {

    public static int isFirst() {
        return Q1SpUtils.isFirstTimeStart() ? 1 : 0;
    }

    public static void saveFirst(int first) {
        // Only exactly 1 stores true; 0, 2 or -1 all store false.
        Q1SpUtils.saveFirstTimeStart(first == 1);
    }

    public static int getStartNum() {
        return Q1SpUtils.getStartNum();
    }
}

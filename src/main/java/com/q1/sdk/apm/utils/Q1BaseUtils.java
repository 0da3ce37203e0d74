/*
 * Reads flags from the stored base properties.
 */
package com.q1.sdk.apm.utils;

import com.q1.sdk.apm.report.ReportDataManager;

public class Q1BaseUtils {
    /**
     * The "isOverSea" base property given to Q1ApmSDK; false until it is given.
     */
    public static boolean isOverSea() {
        // Only a Boolean TRUE counts; a stored String "true" gives false.
        return Boolean.TRUE.equals(ReportDataManager.getInstance().getData("isOverSea"));
    }
}

/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): holds the recharge channel the game chose. */
package com.tanwan.mobile.utils;

public class RechargeType {

    public static final int GOOGLE_TYPE = 1;

    private static int sType;

    public static void setType(int type) {
        sType = type;
    }
}

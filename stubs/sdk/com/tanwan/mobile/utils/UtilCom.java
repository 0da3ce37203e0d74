/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): holds the debug flag. */
package com.tanwan.mobile.utils;

public class UtilCom {

    private static boolean sDebug;

    public static void setIsDebug(boolean debug) {
        sDebug = debug;
    }
}

/*
 * Holds shared string constants. One is the "unknown" placeholder that BaseBean substitutes for
 * missing values. The keys in Screen are the names under which DeviceUtils reads sizes, density
 * and bar heights from the JSONObject that ScreenHelper returns.
 */
package com.q1.sdk.abroad.util;

public class BaseData {

    public static final String UNKNOWN_PARAM = "unknown";

    /**
     * A key absent from the screen JSON makes getString throw, and the DeviceUtils getters then
     * return "".
     */
    public static class Screen {

        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String DENSITY_DPI = "densityDpi";
        public static final String DENSITY_SCALE = "densityScale";
        public static final String WINDOW_NOTCH_HEIGHT = "windowNotchHeight";
        public static final String IS_WINDOW_NOTCH = "isWindowNotch";
        public static final String GET_STATUSBAR_HEIGHT = "getStatusBarHeight";
        public static final String GET_NAVIGATIONBAR_HEIGHT = "getNavigationBarHeight";
        public static final String CHECK_HAS_NAVIGATIONBAR = "checkHasNavigationBar";
        public static final String CHECK_HIDE_STATUSBAR = "checkHideStatusBar";
        public static final String SCREEN_BRIGHTNESS = "screenBrightness";
        public static final String IS_SCREEN_AUTO = "isScreenAuto";
        public static final String IS_SCREEN_AUTO_CHANGE = "isScreenAutoChange";
    }
}

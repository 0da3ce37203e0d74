/*
 * Collects screen metrics into a JSONObject for reporting. The window's display gives the size,
 * and the activity's resources give the bar heights.
 */
package com.q1.sdk.abroad.util.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;

import com.q1.sdk.abroad.util.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen of an activity as JSON under the BaseData.Screen keys: size in pixels, density and the heights of
 * the status and navigation bars.
 */
public class ScreenHelper {

    /**
     * Null when there is no activity.
     */
    public static JSONObject getScreenInfo(Activity activity, Window window) {
        if (activity == null || window == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included, so width and height are
        // the physical pixel size rather than the app's area.
        window.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Resources resources = activity.getResources();
        JSONObject screen = new JSONObject();
        try {
            screen.put(BaseData.Screen.WIDTH, metrics.widthPixels);
            screen.put(BaseData.Screen.HEIGHT, metrics.heightPixels);
            screen.put(BaseData.Screen.DENSITY_DPI, metrics.densityDpi);
            screen.put(BaseData.Screen.GET_STATUSBAR_HEIGHT, systemDimen(resources, "status_bar_height"));
            screen.put(BaseData.Screen.GET_NAVIGATIONBAR_HEIGHT, systemDimen(resources, "navigation_bar_height"));
        } catch (JSONException e) {
            // only non-finite numbers fail, and these are ints
        }
        return screen;
    }

    private static int systemDimen(Resources resources, String name) {
        // Looks up the framework's own dimension by name in the android package; 0 when the device
        // defines none, e.g. no navigation_bar_height.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}

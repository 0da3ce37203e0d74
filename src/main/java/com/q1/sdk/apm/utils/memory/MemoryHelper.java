/*
 * Gathers storage sizes as JSON strings for device reports.
 */
package com.q1.sdk.apm.utils.memory;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryHelper {
    /**
     * Storage sizes in GB (two decimals): sdCardMemoryTotal/Available for the app's external storage,
     * romMemoryTotal/Available for internal storage. Null without a context.
     */
    public static JSONObject getMemoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            File external = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable; the sdCard
            // keys are then left out.
            if (external != null) {
                StatFs sd = new StatFs(external.getAbsolutePath());
                info.put("sdCardMemoryTotal", gb(sd.getTotalBytes()));
                info.put("sdCardMemoryAvailable", gb(sd.getAvailableBytes()));
            }
            // Environment.getDataDirectory is the partition that holds app data.
            StatFs rom = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            info.put("romMemoryTotal", gb(rom.getTotalBytes()));
            info.put("romMemoryAvailable", gb(rom.getAvailableBytes()));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static String gb(long bytes) {
        // Divides by 1024^3, so 68719476736 bytes give "64.00".
        return String.format(Locale.US, "%.2f", bytes / (1024f * 1024f * 1024f));
    }
}

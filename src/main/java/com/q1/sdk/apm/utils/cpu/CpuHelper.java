/*
 * Collects CPU figures for device reports, as a string or as JSON.
 */
package com.q1.sdk.apm.utils.cpu;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuHelper {
    /**
     * The idle share of the CPU since boot from /proc/stat, e.g. "87.5%"; "" where the file cannot be read
     * (apps may not read it on Android 8 and later).
     */
    public static String getAvailCpu(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // The first line is the aggregate "cpu" row: field 0 is the label, fields 1 onward are
            // tick counts, and field 4 is idle time.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]);
            if (total == 0) {
                return "";
            }
            // Example: "cpu 100 0 50 800 50" gives a total of 1000 and idle 800, so "80.0%". A
            // missing line or bad field ends in the catch and gives "".
            return String.format(java.util.Locale.US, "%.1f%%", idle * 100f / total);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * {"cpuAbi": supported ABIs, "cpuCores": number of cores}.
     */
    public static JSONObject mobGetCpuInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("cpuAbi", CpuInfo.getCpuAbi());
            info.put("cpuCores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        } catch (JSONException e) {
            // On a JSON error the object is returned holding whatever was put before it.
            e.printStackTrace();
        }
        return info;
    }
}

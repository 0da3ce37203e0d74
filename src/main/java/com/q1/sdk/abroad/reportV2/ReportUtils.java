/*
 * Parses a report event's extra text into key-value pairs.
 */
package com.q1.sdk.abroad.reportV2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    /**
     * Splits an event's extra "k=v;k2=v2;" into a map; a part without '=' is left out, null gives an empty map.
     */
    public static Map<String, Object> decomposeExtra(String extra) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(extra)) {
            return map;
        }
        for (String part : extra.split(";")) {
            int eq = part.indexOf('=');
            // eq > 0 also drops a part that starts with '=', and only the first '=' splits, so
            // "u=a=b" maps u to "a=b"; a repeated key keeps its last value.
            if (eq > 0) {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }
}

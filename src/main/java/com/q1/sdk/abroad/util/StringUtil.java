package com.q1.sdk.abroad.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's zone.
     */
    public static String timeStampDate(long millis) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Turns each \\uXXXX escape into its character; other text stays as it is.
     */
    public static String unicodeStr2String(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: copied as it is
                }
            }
            out.append(text.charAt(i));
            i++;
        }
        return out.toString();
    }
}

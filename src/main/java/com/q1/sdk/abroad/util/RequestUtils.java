/*
 * Builds form-encoded query strings from parameter maps, in the map's own iteration order.
 */
package com.q1.sdk.abroad.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestUtils {

    /**
     * The params as a URL query, e.g. {a=1, b=x y} gives "a=1&b=x+y"; null values are left out.
     */
    public static String wrapperParams(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are dropped before the separator check, so a skipped entry never leaves
            // a doubled or leading '&'.
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                // Both key and value are encoded; a non-string value goes through String.valueOf
                // first, e.g. an Integer 1 becomes "1".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
        }
        return query.toString();
    }
}

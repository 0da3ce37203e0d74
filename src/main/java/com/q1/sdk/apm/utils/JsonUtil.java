/*
 * Parses stored JSON back into Event objects; any parse failure becomes null plus a warning in the
 * log.
 */
package com.q1.sdk.apm.utils;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.event.Event;
import com.q1.sdk.apm.log.LogUtils;

public class JsonUtil {
    /**
     * The Event stored as JSON, or null when the text is not one.
     */
    public static Event JsonToEventBean(String json) {
        try {
            Event event = GsonUtils.toBean(json, Event.class);
            // An Event without params counts as unusable, so callers only ever get events that
            // carry params.
            if (event == null || event.getParams() == null) {
                return null;
            }
            return event;
        } catch (Exception e) {
            LogUtils.w("Q1SDK_APM", "JsonToEventBean(), " + Exceptions.cause(e));
            return null;
        }
    }
}

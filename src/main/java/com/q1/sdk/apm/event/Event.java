/*
 * Value object for one business event. The constructor puts the action into the params map under
 * "action" when it is not null.
 */
package com.q1.sdk.apm.event;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A business event for the BC log endpoints. eventType is a bit set: 1 start log, 2 user (login) log. The action
 * also travels in params, which are the fields sent.
 */
public class Event {
    private String action;
    private int eventType;
    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    public Event(String action, int eventType) {
        this.action = action;
        this.eventType = eventType;
        // ConcurrentHashMap rejects null keys and values, so a null action is skipped rather than
        // put. Fields added later must not be null either.
        if (action != null) {
            params.put("action", action);
        }
    }

    public String getAction() {
        return action;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Returns the live map, so callers add their fields to it directly.
     */
    public ConcurrentHashMap<String, Object> getParams() {
        return params;
    }
}

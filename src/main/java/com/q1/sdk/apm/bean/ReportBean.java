/*
 * A plain event holder; toString prints all three fields on one line.
 */
package com.q1.sdk.apm.bean;

import java.util.Map;

/**
 * An event handed to the ReportCallbackV2: its name, its extra info (JSON text) and its parameters.
 */
public class ReportBean {
    public String eventName;
    public String extInfo;
    public Map<String, Object> params;

    @Override
    public String toString() {
        return "ReportBean{eventName='" + eventName + "', extInfo='" + extInfo + "', params=" + params + '}';
    }
}

/* Stand-in for the Facebook Android SDK (com.facebook): the answer of a Graph request. */
package com.facebook;

import org.json.JSONObject;

/**
 * Holds only the JSON object; Facebook's GraphResponse also reports failures through getError().
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}

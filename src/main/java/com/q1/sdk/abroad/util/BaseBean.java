/*
 * Base for serializable beans that keep their data in a JSONObject; isEmpty swaps missing values
 * for BaseData.UNKNOWN_PARAM.
 */
package com.q1.sdk.abroad.util;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseBean implements Serializable {
    protected JSONObject jsonObject;

    protected BaseBean() {
        this.jsonObject = new JSONObject();
    }

    /**
     * bean 转成 JsonObject
     */
    protected JSONObject toJSONObject() {
        return this.jsonObject;
    }

    protected String isEmpty(String string) {
        return TextUtils.isEmpty(string) ? BaseData.UNKNOWN_PARAM : string;
    }

    protected String isEmpty(CharSequence charSequence) {
        // Only null is replaced here; an empty CharSequence comes back as "".
        return charSequence == null ? BaseData.UNKNOWN_PARAM : charSequence.toString();
    }
}

/*
 * Builds String-to-Object maps for event properties through a small builder or from single and
 * paired-array inputs.
 */
package com.q1.sdk.abroad.helper;

import java.util.HashMap;
import java.util.Map;

public class ParamsHelper {
    private Map<String, Object> params = new HashMap<>();

    public static Builder createParams() {
        return new Builder();
    }

    public static Map<String, Object> createParams(String key, Object value) {
        return new Builder().put(key, value).build();
    }

    public static Map<String, Object> createParams(String[] keyArr, Object[] valueArr) {
        Builder builder = new Builder();
        // Mismatched array lengths add nothing, so the result is an empty map rather than an
        // error.
        if (keyArr.length == valueArr.length) {
            for (int i = 0; i < keyArr.length; i++) {
                builder.put(keyArr[i], valueArr[i]);
            }
        }
        return builder.build();
    }

    public static class Builder {
        private ParamsHelper mHelper = new ParamsHelper();

        public Builder put(String key, Object value) {
            mHelper.params.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, not a copy, so further put calls on this builder
            // change maps already returned.
            return mHelper.params;
        }
    }
}

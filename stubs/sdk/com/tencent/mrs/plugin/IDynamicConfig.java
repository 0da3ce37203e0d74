/* Stand-in for Tencent Matrix (com.tencent.mrs.plugin): the dynamic config a plugin reads its settings through. */
package com.tencent.mrs.plugin;

public interface IDynamicConfig {

    /**
     * Matrix's ExptEnum holds many more keys; this stub keeps three.
     */
    enum ExptEnum {
        clicfg_matrix_resource_detect_interval_millis,
        clicfg_matrix_resource_detect_interval_millis_bg,
        clicfg_matrix_resource_max_detect_times,
    }

    String get(String key, String defStr);

    int get(String key, int defInt);

    long get(String key, long defLong);

    float get(String key, float defFloat);

    boolean get(String key, boolean defBool);
}

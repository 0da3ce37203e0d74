/*
 * Holds arbitrary values under string keys for one named module: putData replaces any earlier
 * value for the key, getData returns null for an absent key, and clearData empties the map while
 * keeping the name.
 */
package com.q1.sdk.apm.report;

import java.util.HashMap;

public class DataModule {
    private HashMap<String, Object> mHashMap;

    //模块名称
    private String moduleName;

    public DataModule(String moduleName) {
        this.moduleName = moduleName;
        mHashMap = new HashMap<>();
    }

    /**
     * 存放数据
     *
     * @param key
     * @param value
     */
    public void putData(String key, Object value) {
        mHashMap.put(key, value);
    }

    /**
     * 获取数据
     *
     * @param key
     * @return
     */
    public Object getData(String key) {
        return mHashMap.get(key);
    }

    /**
     * 清除数据
     */
    public void clearData() {
        mHashMap.clear();
    }
}

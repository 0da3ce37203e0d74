/*
 * Takes a config entity at init, parses its extension-key JSON into key/value items, and keeps the
 * non-empty pairs in an in-memory map that getExtKeys serves. Each such pair is also written
 * through SpUtils, followed by the raw JSON under "extKeys" and a logout URL chosen by debug mode.
 * setConfigInfo can replace the held entity without reparsing anything, so the map still reflects
 * the last successful init.
 */
package com.q1.sdk.abroad.repository;

import android.text.TextUtils;

import com.q1.sdk.abroad.entity.ConfigEntity;
import com.q1.sdk.abroad.http.Router;
import com.q1.sdk.abroad.repository.base.AbsRepository;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.SpUtils;

import java.util.HashMap;

/**
 * <pre>
 *     desc  : 配置信息 Repository
 * </pre>
 */
public class ConfigRepository extends AbsRepository<ConfigEntity> {

    /**
     * Filled only by saveMemory; a later init adds or overwrites keys but never clears earlier
     * ones.
     */
    private HashMap<String, String> extKeyMaps = new HashMap<>();

    /**
     * Set by init only for non-null input, or directly by setConfigInfo, which leaves extKeyMaps
     * untouched.
     */
    private ConfigEntity configInfo;

    @Override
    public void init(ConfigEntity configEntity) {
        super.init(configEntity);
        // super.init runs first even for null input; on null, configInfo keeps whatever value it
        // had before.
        if (configEntity == null) {
            LogUtils.w("SDK配置信息", "初始化异常，configEntity == null.");
            return;
        }

        this.configInfo = configEntity;
        // A null getResult() here would throw NullPointerException before any storage happens.
        String extKeys = this.configInfo.getResult().getExtKeys();

        // 记录扩展字段信息
        if (TextUtils.isEmpty(extKeys)) {
            // An empty or null extKeys returns early, so neither the parsed pairs, the raw JSON
            // nor the logout URL get stored.
            LogUtils.w("SDK配置信息", "扩展字段初始化异常，extKeys == null.");
            return;
        }

        // 解析扩展字段，并存入内存，持久化
        saveMemory(extKeys);
        // Per-item entries are written first, then the raw JSON, all in the same key space as the
        // logout URL entry.
        savePersistence("extKeys", extKeys);

        // 登出账号URL，并存入持久化
        savePersistence("logoutAccountUrl", Router.isDebugMode() ? "http://test.example/h5/logout.html?token=" : "https://account.example/h5/logout.html?token=");
    }

    /**
     * Returns the value stored for key by any earlier init, or null when that key was never
     * stored.
     */
    public String getExtKeys(String key) {
        if (null != extKeyMaps) {
            return extKeyMaps.get(key);
        }

        LogUtils.w("SDK配置信息", "获取扩展字段失败, key = " + key);
        return null;
    }

    public void setConfigInfo(ConfigEntity data) {
        configInfo = data;
    }

    public ConfigEntity getConfigInfo() {
        return configInfo;
    }

    /**
     * 存入内存
     */
    private void saveMemory(String extKeys) {
        // A parse that yields no bean or no item list stores nothing, in memory or persisted.
        ConfigEntity.resultBean.extConfigBean extConfigBean = GsonUtils.toBean(extKeys, ConfigEntity.resultBean.extConfigBean.class);
        if (extConfigBean == null || extConfigBean.getExtConfig() == null) {
            return;
        }
        for (ConfigEntity.resultBean.extConfigBean.itemBean itemBean : extConfigBean.getExtConfig()) {
            // Items with an empty key or value are logged as JSON and skipped, e.g. {key:"a",
            // value:""} is dropped while {key:"a", value:"1"} is kept.
            if (!TextUtils.isEmpty(itemBean.getKey()) && !TextUtils.isEmpty(itemBean.getValue())) {
                // 存入内存
                extKeyMaps.put(itemBean.getKey(), itemBean.getValue());
                // 持久化
                savePersistence(itemBean.getKey(), itemBean.getValue());
            } else {
                LogUtils.w("SDK配置信息", "添加扩展字段错误, ext = " + GsonUtils.toJson(itemBean));
            }
        }
    }

    /**
     * 存入持久化
     */
    @Deprecated
    private void savePersistence(String key, String value) {
        SpUtils.putString(key, value);
    }

}

/*
 * Lazily created singleton that wraps MMKV's default store with typed get and put helpers keyed by
 * string.
 */
package com.q1.sdk.apm.utils;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.tencent.mmkv.MMKV;

/**
 * The SDK's key-value store (MMKV's default store). Made on first use, which is Q1InitProvider.onCreate, so
 * MMKV is initialised from there for the whole app.
 */
public class MmkvUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MmkvUtils instance;
    private final MMKV mmkv;

    private MmkvUtils() {
        // Q1InitProvider.context must be non-null by the first getInstance call, because
        // initialize needs it before defaultMMKV can open the store.
        MMKV.initialize(Q1InitProvider.context);
        mmkv = MMKV.defaultMMKV();
    }

    public static MmkvUtils getInstance() {
        if (instance == null) {
            synchronized (MmkvUtils.class) {
                if (instance == null) {
                    instance = new MmkvUtils();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return mmkv.getString(key, defValue);
    }

    public String getString(String key) {
        // Missing keys read as "" here and as 0 in getLong, so callers cannot tell an absent key
        // from a stored empty one.
        return mmkv.getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return mmkv.getInt(key, defValue);
    }

    public long getLong(String key) {
        return mmkv.getLong(key, 0L);
    }

    public void put(String key, String value) {
        mmkv.putString(key, value);
    }

    public void put(String key, int value) {
        mmkv.putInt(key, value);
    }

    public void put(String key, long value) {
        mmkv.putLong(key, value);
    }

    public void remove(String key) {
        mmkv.removeValueForKey(key);
    }
}

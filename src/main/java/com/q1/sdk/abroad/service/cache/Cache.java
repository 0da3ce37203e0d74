/*
 * Contract for a size-bounded key-value cache, with a nested Factory that builds a cache for a
 * given CacheType.
 */
package com.q1.sdk.abroad.service.cache;

import java.util.Set;

/**
 * 缓存
 *
 */
public interface Cache<K, V> {

    // Size management.
    int size();

    int getMaxSize();

    void clear();

    // Cache.
    Set<K> keySet();

    V get(K id);

    boolean containsKey(K id);

    V put(K id, V item);

    V remove(K id);

    interface Factory {

        Cache build(CacheType type);
    }
}

/*
 * A size-bounded key-value cache backed by an access-ordered LinkedHashMap. Every method that
 * touches the map is synchronized on the instance, so callers on several threads see one
 * consistent order.
 */
package com.q1.sdk.abroad.service.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps at most maxSize items; adding one more drops the least recently used.
 */
public class LruCache<K, V> implements Cache<K, V> {

    private final int maxSize;
    private final LinkedHashMap<K, V> cache;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
        // The third argument true orders entries by access, so get moves a key to the end and the
        // head is the least recently used; e.g. with maxSize 2: put a, put b, get a, put c drops
        // b.
        this.cache = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each put; a maxSize of 0 or less removes every new entry at once.
                return size() > LruCache.this.maxSize;
            }
        };
    }

    @Override
    public synchronized int size() {
        return cache.size();
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public synchronized void clear() {
        cache.clear();
    }

    @Override
    public synchronized Set<K> keySet() {
        return cache.keySet();
    }

    @Override
    public synchronized V get(K id) {
        return cache.get(id);
    }

    @Override
    public synchronized boolean containsKey(K id) {
        return cache.containsKey(id);
    }

    @Override
    public synchronized V put(K id, V item) {
        return cache.put(id, item);
    }

    @Override
    public synchronized V remove(K id) {
        return cache.remove(id);
    }
}

/*
 * Process-wide singleton set of field names to withhold. Callers fill it and read it through
 * inBlackList or a snapshot list.
 */
package com.q1.sdk.apm.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Report fields the remote config forbids to send.
 */
public class PropertiesManager {
    private final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

    private PropertiesManager() {
    }

    private static class SingleHolder {
        static PropertiesManager instance = new PropertiesManager();
    }

    public static PropertiesManager getInstance() {
        return SingleHolder.instance;
    }

    public void addToBlackList(String key) {
        if (key != null) {
            blackList.add(key);
        }
    }

    public boolean inBlackList(String key) {
        return key != null && blackList.contains(key);
    }

    /**
     * A copy, safe to iterate while the list changes.
     */
    public List<String> getBlackProperties() {
        // Iterating a synchronizedSet needs the set's own lock, and the copy constructor iterates;
        // holding the lock keeps concurrent adds from changing the set mid-copy.
        synchronized (blackList) {
            return new ArrayList<>(blackList);
        }
    }
}

/*
 * Process-wide singleton holding action names to drop. Callers add names and test membership; null
 * is never stored or matched.
 */
package com.q1.sdk.apm.report;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Event actions the remote config forbids to report.
 */
public class EventListManager {
    private final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());

    private EventListManager() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class loading makes
     * that creation happen once and thread-safely.
     */
    private static class SingleHolder {
        static EventListManager instance = new EventListManager();
    }

    public static EventListManager getInstance() {
        return SingleHolder.instance;
    }

    public void addToBlackList(String action) {
        if (action != null) {
            blackList.add(action);
        }
    }

    public boolean inBlackList(String action) {
        return action != null && blackList.contains(action);
    }
}

/*
 * Process-wide counter that starts at zero, so ids restart in each process; incrementAndGet keeps
 * them unique across threads.
 */
package com.q1.sdk.apm.report;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Numbers the events sent in this process ("eventTag"): 1, 2, 3, ...
 */
public class EventIdHelper {
    private static final AtomicLong sEventId = new AtomicLong();

    public static long currentEventId() {
        return sEventId.incrementAndGet();
    }
}

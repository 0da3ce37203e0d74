/*
 * Process-wide singleton wrapping one executor; callers hand it Runnables through execute.
 */
package com.q1.sdk.apm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small shared pool for background jobs such as network checks.
 */
public class FixedThreadPool {
    /**
     * Runs at most two threads; further jobs wait in the executor's unbounded queue, and the pool
     * is never shut down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private FixedThreadPool() {
    }

    private static class SingleHolder {
        static FixedThreadPool instance = new FixedThreadPool();
    }

    public static FixedThreadPool getInstance() {
        return SingleHolder.instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

package com.q1.common.reporter.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs report calls on background threads and keeps those running.
 */
public final class ReportDispatcher {

    private static final ReportDispatcher sInstance = new ReportDispatcher();

    private final Deque<ReportCall.AsyncCall> runningCalls = new ArrayDeque<>();
    private ExecutorService executorService;

    public static ReportDispatcher getInstance() {
        return sInstance;
    }

    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), r -> new Thread(r, "ReportDispatcher"));
        }
        return executorService;
    }

    void enqueue(ReportCall.AsyncCall call) {
        synchronized (this) {
            runningCalls.add(call);
        }
        call.executeOn(executorService());
    }

    synchronized void finished(ReportCall.AsyncCall call) {
        runningCalls.remove(call);
    }
}

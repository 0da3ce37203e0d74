/*
 * Serializes report delivery. enqueue records a call and hands it to a single-thread executor, and
 * finished drops it once it is done. One worker with an unbounded queue means tracked reports run
 * strictly in order and never in parallel.
 */
package com.q1.common.reporter.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs report calls one at a time, in the order they were tracked, on a background thread, and keeps
 * those queued or running.
 */
public final class ReportDispatcher {

    private static final ReportDispatcher sInstance = new ReportDispatcher();

    /**
     * Holds calls from enqueue until finished; access is guarded by this object's lock.
     */
    private final Deque<ReportCall.AsyncCall> runningCalls = new ArrayDeque<>();
    private ExecutorService executorService;

    public static ReportDispatcher getInstance() {
        return sInstance;
    }

    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            // One thread and an unbounded queue keep reports in submission order, and nothing is
            // ever rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "ReportDispatcher"));
            // The thread ends after 60 s idle, and the next enqueue starts a new one.
            executor.allowCoreThreadTimeOut(true);
            executorService = executor;
        }
        return executorService;
    }

    void enqueue(ReportCall.AsyncCall call) {
        synchronized (this) {
            // The call is recorded before it is submitted, so it is in the deque from the moment
            // it can run.
            runningCalls.add(call);
        }
        call.executeOn(executorService());
    }

    synchronized void finished(ReportCall.AsyncCall call) {
        runningCalls.remove(call);
    }
}

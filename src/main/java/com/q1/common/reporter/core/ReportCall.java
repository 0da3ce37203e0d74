/*
 * Runs one report request at most once on the report dispatcher and hands the result to a
 * callback. track marks the call as started, then queues an AsyncCall. Running the AsyncCall
 * builds the interceptor list and pushes the request through the chain. A zero response code goes
 * to onSuccess, while any other code or a thrown RuntimeException goes to onFailed. Afterwards the
 * dispatcher's finished is called, from run, or from executeOn when the executor rejects the task.
 */
package com.q1.common.reporter.core;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.callback.DefaultReportCallback;
import com.q1.common.reporter.callback.ReportCallback;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.common.reporter.interceptor.StrategiesInterceptor;
import com.q1.common.reporter.interceptor.ValidityCheckInterceptor;
import com.q1.common.reporter.interf.IReportCall;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class ReportCall implements IReportCall {

    private final ReportRequest request;

    private boolean executed = false;

    public ReportCall(ReportRequest request) {
        this.request = request;
    }

    public ReportRequest getRequest() {
        return request;
    }

    @Override
    public void track() {
        track(new DefaultReportCallback());
    }

    @Override
    public void track(ReportCallback callback) {
        // The check and the set happen under the lock, so two threads calling track at once cannot
        // both queue the same call; a second track throws.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        ReportDispatcher.getInstance().enqueue(new AsyncCall(callback));
    }

    /**
     * 异步任务的类
     */
    final class AsyncCall implements Runnable {

        private ReportCallback reportCallback;

        public AsyncCall(ReportCallback reportCallback) {
            this.reportCallback = reportCallback;
        }

        /**
         * If the executor rejects the task, the callback and the dispatcher are told here, because
         * run() will never reach its own calls.
         */
        void executeOn(ExecutorService executorService) {
            // finished is reported here only when submission failed; after a successful submit,
            // run() reports it, so the dispatcher is not told twice for one task.
            boolean success = false;
            try {
                //executorService实际上“一般”就是进行调用run，即进行异步任务Runnable
                executorService.execute(this);
                success = true;
            } catch (RejectedExecutionException e) {
                // The rejection becomes the cause of an InterruptedIOException, wrapped in a
                // RuntimeException, because onFailed only accepts a RuntimeException.
                reportCallback.onFailed(ReportCall.this, new RuntimeException(new InterruptedIOException("executor rejected").initCause(e)));
            } finally {
                // 提交成功时由run()结束后通知调度器
                if (!success) {
                    ReportDispatcher.getInstance().finished(this);
                }
            }
        }

        @Override
        public void run() {
            // 设置调用结果
            ReportResponse response;
            try {
                response = getResponseWithInterceptorChain();
            } catch (RuntimeException e) {
                // An interceptor or strategy that throws fails the call with its exception.
                reportCallback.onFailed(ReportCall.this, e);
                ReportDispatcher.getInstance().finished(this);
                return;
            }
            // A response code of 0 counts as success; for any other code the response message
            // becomes the failure's message.
            if (response.getCode() == 0) {
                reportCallback.onSuccess(ReportCall.this, response);
            } else {
                reportCallback.onFailed(ReportCall.this, new RuntimeException(response.getMsg()));
            }
            // 调用完同异步线程调度器的finished方法
            ReportDispatcher.getInstance().finished(this);
        }

        /**
         * 将Response设置通过拦截器处理
         */
        protected ReportResponse getResponseWithInterceptorChain() {
            // 构造拦截器列表
            List<ReportInterceptor> interceptors = new ArrayList<>();
            // The validity check runs first, then the configured interceptors in list order, then
            // the strategies interceptor last. The list is rebuilt on every run, so config changes
            // apply to later calls.
            interceptors.add(new ValidityCheckInterceptor());

            List<ReportInterceptor> reportInterceptors = ReportRepository.getInstance().getConfig().getInterceptors();
            if (reportInterceptors != null) {
                interceptors.addAll(reportInterceptors);
            }
            interceptors.add(new StrategiesInterceptor());
            // 构造拦截器需要的链
            RealInterceptorChain realChain = new RealInterceptorChain(interceptors,
                    request, 0);
            return realChain.proceed(request);
        }
    }
}

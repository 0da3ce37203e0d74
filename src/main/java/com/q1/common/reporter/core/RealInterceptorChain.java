/*
 * Runs a report request through an ordered interceptor list, with one chain object per step.
 * proceed gives the interceptor at the current index a new chain set to the next index, and that
 * interceptor decides whether to continue. Each step also exposes the black and white list
 * settings from the repository's config.
 */
package com.q1.common.reporter.core;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;

import java.util.HashSet;
import java.util.List;

/**
 * 该类实现了ReportInterceptor.Chain，为拦截器提供了一个运行的链条，所有的拦截器都是按照index的顺序依次执行的。
 */
public final class RealInterceptorChain implements ReportInterceptor.Chain {

    private final ReportRequest request;

    private final int index;
    private final List<ReportInterceptor> reportInterceptors;
    private ReportConfig config;

    public RealInterceptorChain(List<ReportInterceptor> reportInterceptors, ReportRequest request, int index) {
        this.reportInterceptors = reportInterceptors;
        this.index = index;
        this.request = request;
        // The config is read each time a chain step is created, so a config change made mid-run is
        // seen by later steps.
        this.config = ReportRepository.getInstance().getConfig();
    }

    @Override
    public ReportRequest request() {
        return request;
    }

    @Override
    public boolean isUsingBlack() {
        return config.isUsingBlack();
    }

    @Override
    public boolean isUsingWhite() {
        return config.isUsingWhite();
    }

    @Override
    public HashSet<String> blackList() {
        // A missing list yields a fresh empty set, so changes made through it are not kept.
        return config.getBlackList() == null ? new HashSet<String>() : config.getBlackList();
    }

    @Override
    public HashSet<String> whiteList() {
        return config.getWhiteList() == null ? new HashSet<String>() : config.getWhiteList();
    }

    /**
     * 这个public方法只给拦截器调用，一次调用会完成一个拦截器的工作，这个接口的返回值是一个response，一般是拦截器代理结束了之后最后生成的response
     */
    @Override
    public ReportResponse proceed(ReportRequest request) {

        // The last interceptor must return a response itself; if it called proceed, this check
        // would throw.
        if (index >= reportInterceptors.size()) throw new AssertionError();

        //创建了下一个拦截器需要的运行链
        RealInterceptorChain next = new RealInterceptorChain(reportInterceptors, request, index + 1);
        ReportInterceptor interceptor = reportInterceptors.get(index);

        return interceptor.intercept(next);
    }
}

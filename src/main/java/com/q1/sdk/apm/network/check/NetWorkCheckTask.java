package com.q1.sdk.apm.network.check;

import android.text.TextUtils;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.NetCheckResult;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.Exceptions;
import com.qiniu.android.netdiag.Output;
import com.qiniu.android.netdiag.TcpPing;
import com.qiniu.android.netdiag.TraceRoute;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetWorkCheckTask implements Runnable {
    public final static String TAG = NetWorkStateCheckUtil.TAG;
    /**
     * Any of ip, host and url may be empty; run() fills ip and host from the others.
     */
    private String ip;
    private String host;
    private String url;
    /**
     * 0 means unset; run() replaces it with 80 before pinging.
     */
    private int port;


    @Override
    public void run() {
        // With all three empty there is no target, so no probe runs and nothing is reported.
        if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(host) && TextUtils.isEmpty(url)) {
            LogUtils.w(TAG, "NetWorkCheckTask.run(), 传入的host、ip和url为空，无法执行网络检测任务");
            return;
        }
        // Resolution order: an explicit ip wins; otherwise the host is used, and only if the host
        // is also empty is it parsed out of the url. getIpByHost blocks on a DNS lookup on the
        // calling thread.
        if (TextUtils.isEmpty(ip)) {
            LogUtils.w(TAG, "NetWorkCheckTask.run(), 传入的ip为空");
            if (TextUtils.isEmpty(host)) {
                LogUtils.w(TAG, "NetWorkCheckTask.run(), 传入的host为空");
                host = NetWorkStateCheckUtil.getHostByUrl(url);
                LogUtils.w(TAG, "NetWorkCheckTask.run(), 解析出host：" + host);
            }
            ip = NetWorkStateCheckUtil.getIpByHost(host);
            LogUtils.w(TAG, "NetWorkCheckTask.run()," + "解析出ip：" + ip);
        }
        LogUtils.i(TAG, "1, ");
        // Both helpers return "" on failure, so an unresolved target ends here. It sends a single
        // NetConnectCheck report (isPing false) carrying a placeholder ip and a fresh result with
        // no probe data.
        if (TextUtils.isEmpty(ip)) {
            LogUtils.w(TAG, "NetWorkCheckTask.run()," + "解析不到ip，不用再ping，直接上报结果");
            NetCheckResult netCheckResult = new NetCheckResult();
            netCheckResult.ip = "未获取到ip";
            netCheckResult.host = host;
            netCheckResult.url = url;
            reportNetWorkCheckEvent(netCheckResult, false);
            return;
        }
        LogUtils.i(TAG, "2, ");
        NetCheckResult netCheckResult = new NetCheckResult();

        // Each latch counts 2. pingAndTRouteLatch waits for the target ping and the trace route;
        // pingAndGooglePingLatch waits for the target ping and the Google ping. The target ping
        // callback counts down both.
        CountDownLatch pingAndTRouteLatch = new CountDownLatch(2);
        CountDownLatch pingAndGooglePingLatch = new CountDownLatch(2);


        LogUtils.i(TAG, "开始tcpPing: " + ip);
        netCheckResult.host = host;
        netCheckResult.ip = ip;

        // Example: checkNetWorkByUrl builds the task without setPort, so port stays 0 and the
        // target ping uses 80.
        if (this.port == 0) {
            port = 80;
        }
        //ping谷歌的域名
        TcpPing.startByHost("www.google.com", 5, new Output() {
            @Override
            public void write(String s) {
                LogUtils.i(TAG, "GooglePing complete(),  result: " + s);
            }
        }, new TcpPing.Callback() {
            @Override
            public void complete(TcpPing.Result result) {
                // Reference ping to a public host, reported next to the target result as
                // tcp_ping_public. This callback writes only googlePingResult fields before
                // counting down.
                LogUtils.i(TAG, "GooglePing complete(),  result: " + GsonUtils.toJson(result));
                netCheckResult.googlePingResult.min_time_cost = result.minTime;//最小耗时
                netCheckResult.googlePingResult.max_time_cost = result.maxTime;//最大耗时
                netCheckResult.googlePingResult.average_time_cost = result.avgTime;//平均耗时
                netCheckResult.googlePingResult.stddev_time = result.stddevTime;//变化值
                netCheckResult.googlePingResult.pkg_count = result.count;//测试次数
                netCheckResult.googlePingResult.dropped_count = result.dropped;//丢包个数
                netCheckResult.googlePingResult.max_time_cost = result.maxTime;//耗时
                // The loss ratio is dropped/count rounded half-up to two places, e.g. 1 dropped of
                // 3 gives 0.333… and then 0.33. With no drops the field keeps its default.
                if (result.dropped > 0) {
                    //分母是总请求包的个数， 分子是丢包的个数
                    float dropRatio = (float) result.dropped / result.count;
                    BigDecimal bigDecimal = new BigDecimal(dropRatio);
                    //保留两位小数
                    netCheckResult.googlePingResult.pkg_loss_ratio = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                pingAndGooglePingLatch.countDown();
            }
        });
        // Target ping: 5 attempts against ip:port.
        TcpPing.startByIp(ip, port, 5, new Output() {
            @Override
            public void write(String s) {
                LogUtils.i(TAG, "TcpPing write(),  s: " + s);
            }
        }, new TcpPing.Callback() {
            @Override
            public void complete(TcpPing.Result result) {
                LogUtils.i(TAG, "TcpPing complete(),  result: " + GsonUtils.toJson(result));
                //tcp ping
                netCheckResult.tcpPingResult.min_time_cost = result.minTime;//最小耗时
                netCheckResult.tcpPingResult.max_time_cost = result.maxTime;//最大耗时
                netCheckResult.tcpPingResult.average_time_cost = result.avgTime;//平均耗时
                netCheckResult.tcpPingResult.stddev_time = result.stddevTime;//变化值
                netCheckResult.tcpPingResult.pkg_count = result.count;//测试次数
                netCheckResult.tcpPingResult.dropped_count = result.dropped;//丢包个数
                netCheckResult.tcpPingResult.max_time_cost = result.maxTime;//耗时
                if (result.dropped > 0) {
                    //分母是总请求包的个数， 分子是丢包的个数
                    float dropRatio = (float) result.dropped / result.count;
                    BigDecimal bigDecimal = new BigDecimal(dropRatio);
                    //保留两位小数
                    netCheckResult.tcpPingResult.pkg_loss_ratio = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                // Counting down both latches means neither wait can end early on completion
                // without the target ping result in place.
                pingAndTRouteLatch.countDown();
                pingAndGooglePingLatch.countDown();
            }
        });
        // Trace route to the target ip; its callback supplies the other count of
        // pingAndTRouteLatch.
        TraceRoute.startByIp(ip, new Output() {
            @Override
            public void write(String s) {
                LogUtils.i(TAG, "TraceRoute write(),  s: " + s);
            }
        }, new TraceRoute.Callback() {
            @Override
            public void complete(TraceRoute.Result result) {
                LogUtils.i(TAG, "TraceRoute complete(),  result: " + GsonUtils.toJson(result));
                //trace路由
                String[] costs = result.content().split(";");
                for (int i = 0; i < costs.length; i++) {
                    netCheckResult.traceRouteResult.costs.add(costs[i]);
                }
                pingAndTRouteLatch.countDown();
            }
        });

        try {
            LogUtils.i(TAG, "pingAndGooglePingLatch.await() start");
            // Waits up to 30 s. On timeout the TcpPingCheck report still goes out, with whatever
            // the callbacks have written so far.
            pingAndGooglePingLatch.await(30000, TimeUnit.MILLISECONDS);
            LogUtils.i(TAG, "pingAndGooglePingLatch.await() over, netCheckResult: " + GsonUtils.toJson(netCheckResult));
            reportNetWorkCheckEvent(netCheckResult, true);
            LogUtils.i(TAG, "pingAndTRouteLatch.await() start");
            // A further wait of up to 70 s, measured from here rather than from the probe start.
            // The NetConnectCheck report then carries the ping and trace route fields.
            pingAndTRouteLatch.await(70000, TimeUnit.MILLISECONDS);
            LogUtils.i(TAG, "pingAndTRouteLatch.await() over, netCheckResult: " + GsonUtils.toJson(netCheckResult));
            reportNetWorkCheckEvent(netCheckResult, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.w(TAG, "" + Exceptions.cause(e));
        }

    }

    /**
     * Public properties go in first, so ip, host and tcp_ping_result overwrite any same-named
     * public keys. isPing true adds tcp_ping_public and names the event TcpPingCheck; false adds
     * trace_route_result and names it NetConnectCheck. The map is both serialized into extInfo and
     * attached as params.
     */
    private void reportNetWorkCheckEvent(NetCheckResult netCheckResult, boolean isPing) {
        Map<String, Object> params = new HashMap<>();
        params.putAll(Properties.getPublicProperties());
        params.put("ip", netCheckResult.ip);
        params.put("host", netCheckResult.host);
        params.put("tcp_ping_result", netCheckResult.tcpPingResult);
        if (!isPing) {
            params.put("trace_route_result", netCheckResult.traceRouteResult);
        } else {
            params.put("tcp_ping_public", netCheckResult.googlePingResult);

        }


        ReportBean reportBean = new ReportBean();

        if (isPing) {
            reportBean.eventName = "TcpPingCheck";
        } else {
            reportBean.eventName = "NetConnectCheck";
        }
        reportBean.extInfo = GsonUtils.toJson(params);
        reportBean.params = params;

        LogUtils.d(TAG, "reportCallBackToQ1Sdk, eventName: " + reportBean.eventName);
        for (String key : reportBean.params.keySet()) {
            LogUtils.d(TAG, "reportCallBackToQ1Sdk,  " + key + ": " + reportBean.params.get(key));
        }

        // With no V2 callback registered, the event is built and logged but not delivered.
        if (Q1ApmSDK.getGlobalReportCallbackV2() != null) {
            Q1ApmSDK.getGlobalReportCallbackV2().apmReportEventV2(reportBean);
        }
    }


    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * checkNetWorkByUrl uses this with empty ip and host so that run() derives both from the url.
     */
    public NetWorkCheckTask(String ip, String host, String url) {
        this.ip = ip;
        this.host = host;
        this.url = url;
    }

    public NetWorkCheckTask(String ip) {
        this.ip = ip;
    }


    public void setHost(String host) {
        this.host = host;
    }

}

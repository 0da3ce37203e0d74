/*
 * Plain result holders for a network diagnosis: two TCP ping summaries of the same shape and one
 * traceroute list.
 */
package com.q1.sdk.apm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one network diagnosis. The sub-results exist from the start, since the probe callbacks write straight
 * into them.
 */
public class NetCheckResult {
    public String ip;
    public String host;
    public String url;
    public TcpPingResult googlePingResult = new TcpPingResult();
    public TcpPingResult tcpPingResult = new TcpPingResult();
    public TraceRouteResult traceRouteResult = new TraceRouteResult();

    public static class TcpPingResult {
        public int min_time_cost;
        public int max_time_cost;
        public int average_time_cost;
        public int stddev_time;
        public int pkg_count;
        public int dropped_count;
        public float pkg_loss_ratio;
    }

    public static class TraceRouteResult {
        /**
         * Starts empty, so entries can be appended without a null check.
         */
        public List<String> costs = new ArrayList<>();
    }
}

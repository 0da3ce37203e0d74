/*
 * Runs the SDK's network checks against a local listening socket. Each check, by IP and port or by
 * URL, reports a TCP ping ("TcpPingCheck") and then a trace route ("NetConnectCheck"). An empty
 * target starts no check. The socket is opened fresh for each test and closed afterwards.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.bean.NetCheckResult;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest {
    private ServerSocket gameServer;

    @Before
    public void setUp() throws Exception {
        ApmTestSupport.startAppProcess();
        gameServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        gameServer.close();
    }

    @Test
    public void checkByIpAndByUrlReportPingThenRoute() throws Exception {
        ApmTestSupport.Events events = new ApmTestSupport.Events().register();

        Q1ApmSDK.checkNetWorkByIp("127.0.0.1", gameServer.getLocalPort());
        // The public baseline (www.google.com) is pinged first; where it is filtered that takes up to 5 x 2 s.
        ReportBean ping = events.await("TcpPingCheck", 35000);
        assertEquals("127.0.0.1", ping.params.get("ip"));
        NetCheckResult.TcpPingResult tcp = (NetCheckResult.TcpPingResult) ping.params.get("tcp_ping_result");
        assertEquals(5, tcp.pkg_count);
        assertEquals("every connect to the open port succeeded", 0, tcp.dropped_count);
        // The minimum, average and maximum connect times must be in order, which also holds when
        // all five are equal.
        assertTrue(tcp.min_time_cost <= tcp.average_time_cost && tcp.average_time_cost <= tcp.max_time_cost);
        assertTrue(ping.params.containsKey("tcp_ping_public"));

        ReportBean route = events.await("NetConnectCheck", 35000);
        List<String> hops = ((NetCheckResult.TraceRouteResult) route.params.get("trace_route_result")).costs;
        assertTrue(hops.toString(), hops.get(hops.size() - 1).startsWith(hops.size() + " 127.0.0.1 "));
        assertTrue(events.all.indexOf(ping) < events.all.indexOf(route));

        // By URL: the host is resolved, the port is the default 80 (closed here, so every connect is dropped).
        events.all.clear();
        Q1ApmSDK.checkNetWorkByUrl("http://localhost/api/game/login");
        ReportBean byUrl = events.await("TcpPingCheck", 35000);
        assertEquals("localhost", byUrl.params.get("host"));
        assertEquals("127.0.0.1", byUrl.params.get("ip"));
        events.await("NetConnectCheck", 35000);

        // No target: refused, nothing checked.
        events.all.clear();
        Q1ApmSDK.checkNetWorkByUrl("");
        Q1ApmSDK.checkNetWorkByIp("");
        // The pause leaves time for a wrongly started check to report before its absence is
        // asserted.
        Thread.sleep(300);
        assertFalse(events.seen("TcpPingCheck") || events.seen("NetConnectCheck"));
    }
}

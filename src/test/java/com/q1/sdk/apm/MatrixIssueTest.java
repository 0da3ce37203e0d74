/*
 * Feeds trace issues to TracePlugin.reportIssue after init and checks how the SDK turns them into
 * reports. An evil-method issue with detail ANR becomes a "Q1ANR" event carrying its stack. An FPS
 * issue becomes a "blockV2" event only when frozen frames were dropped. A blockV2 event also
 * reaches the callback registered with registerReportCallback and is posted as a signed start log.
 * countOf tallies recorded events by name.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.tencent.matrix.trace.TracePlugin;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MatrixIssueTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        ApmTestSupport.startAppProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void traceIssuesBecomeAnrAndFrameDropReports() throws Exception {
        ApmTestSupport.Events events = new ApmTestSupport.Events().register();
        BlockingQueue<Map<String, Object>> oldCallback = new LinkedBlockingQueue<>();
        // The callback is registered before init and receives each report as a map with an
        // "action" key.
        Q1ApmSDK.registerReportCallback(oldCallback::add);
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-matrix", null, null);

        TracePlugin.reportIssue("Trace_EvilMethod", new JSONObject()
                .put("detail", "ANR").put("stack", "at game.Loop.tick(Loop.java:42)").put("memory", "{}"));
        ReportBean anr = events.await("Q1ANR", 5000);
        assertEquals("ANR", anr.params.get("catch_type"));
        assertEquals("at game.Loop.tick(Loop.java:42)", anr.params.get("stack"));

        // Frame drops: only an issue with frozen frames is reported.
        TracePlugin.reportIssue("Trace_FPS", new JSONObject().put("fps", "58.0")
                .put("dropLevel", new JSONObject().put("DROPPED_FROZEN", 0))
                .put("dropSum", new JSONObject().put("DROPPED_FROZEN", 0)));
        TracePlugin.reportIssue("Trace_FPS", new JSONObject().put("fps", "21.5").put("process", "game")
                .put("dropLevel", new JSONObject().put("DROPPED_FROZEN", 2))
                .put("dropSum", new JSONObject().put("DROPPED_FROZEN", 40)));
        ReportBean blockV2 = events.await("blockV2", 5000);
        assertEquals("21.5", blockV2.params.get("fps"));
        // dropped_frozen is taken from dropLevel (2), not from dropSum (40).
        assertEquals(2.0, ((Number) blockV2.params.get("dropped_frozen")).doubleValue(), 0);
        Map<String, Object> old = oldCallback.poll(1, TimeUnit.SECONDS);
        assertEquals("blockV2", old.get("action"));
        // ... and sent as a signed BC start log, which the server accepted.
        ApmTestSupport.waitUntil("blockV2 log sent", 5000,
                () -> !server.received("AppLog/AddAppStartLog").isEmpty());
        VendorServer.Request log = server.received("AppLog/AddAppStartLog").get(0);
        assertEquals("blockV2", log.param("action"));
        // The Sign must be 32 lowercase hex digits, the form of an MD5 digest.
        assertTrue(log.param("Sign").matches("[0-9a-f]{32}"));
        // The short pause gives a late report for the first FPS issue a chance to show up before
        // the count is taken.
        Thread.sleep(200);
        assertEquals("only the frozen-frame issue was reported", 1, countOf(events, "blockV2"));
    }

    /**
     * Counts the recorded events whose name equals name. It returns 0 when there are none.
     */
    private static int countOf(ApmTestSupport.Events events, String name) {
        int n = 0;
        for (ReportBean bean : events.all) {
            if (name.equals(bean.eventName)) {
                n++;
            }
        }
        return n;
    }
}

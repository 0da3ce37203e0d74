/*
 * Checks that business events handed to ReporterCall reach the VendorServer as signed app-log
 * posts, with one endpoint per event type. Each accepted event's task must then be announced on
 * the ordinary message bus as type 83, with its TASK_ID as the message text. An action on the
 * server config's blacklist must produce neither a post nor a task. The second test checks that a
 * new init brings reporting back after TaskManager is released. The event helper fills every field
 * the posts carry.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.common.util.DigestUtils;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.event.Event;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.report.EventListManager;
import com.q1.sdk.apm.report.ReporterCall;
import com.q1.sdk.apm.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessEventTest {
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
    public void eventIsSignedPostedAndItsTaskRemovedWhileBlacklistedOneMakesNoTask() throws Exception {
        // The test waits for the blacklist before any call is made. If "forbiddenAction" were
        // fired before the config applied, it would still be posted and break the counts of one
        // below.
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-event", null, null);
        // The server's config blacklists "forbiddenAction".
        ApmTestSupport.waitUntil("server config applied", 5000,
                () -> EventListManager.getInstance().inBlackList("forbiddenAction"));
        ApmTestSupport.Messages ordinary = ApmTestSupport.Messages.on(MsgPublisher.getOrdinaryMsgBus());

        // Type 1 goes to AddAppStartLog and type 2 to AddAppLoginLog. The blacklisted action is
        // dropped, so only two type-83 messages can follow.
        new ReporterCall(event("forbiddenAction", 1)).call();
        new ReporterCall(event("onCreate", 1)).call();
        new ReporterCall(event("roleLogin", 2)).call();

        // Each sent event's task is reported consumed (83) once the server accepted it.
        Message first = ordinary.await(m -> m.type == 83, 5000);
        Message second = ordinary.await(m -> m.type == 83, 5000);
        List<VendorServer.Request> starts = server.received("AppLog/AddAppStartLog");
        List<VendorServer.Request> logins = server.received("AppLog/AddAppLoginLog");
        assertEquals(1, starts.size());
        assertEquals(1, logins.size());
        VendorServer.Request start = starts.get(0);
        assertEquals("onCreate", start.param("action"));
        // The expected Sign is the MD5 of PID, APPID, OS, MOD, VER, MAC, UUID, RADID, RSID and
        // StartTime joined by underscores, with a key segment last, for example
        // 7_1001_android_..._1700000000_ followed by the key. LoginTime and ServerID are not part
        // of it.
        assertEquals(DigestUtils.getMD5("7_1001_android_Pixel_1.2.3_mac-1_UUID-1_r-1_s-1_1700000000_YOUR_DEBUG_APP_LOG_KEY"),
                start.param("Sign"));
        assertEquals("roleLogin", logins.get(0).param("action"));
        // Both posted TASK_IDs must appear among the two type-83 messages, which ties each message
        // to an event that was actually sent.
        List<String> sentTasks = Arrays.asList(start.param("TASK_ID"), logins.get(0).param("TASK_ID"));
        assertTrue(sentTasks.contains(first.msg) && sentTasks.contains(second.msg) && first.msg != second.msg);
        // The server checked the Sign (a wrong one is answered code 0, which would publish 88 instead).
        assertFalse(ordinary.queue.stream().anyMatch(m -> m.type == 88 || m.type == 86 || m.type == 85));
    }

    @Test
    public void reportsAreSentAgainWhenInitFollowsARelease() throws Exception {
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-event", null, null);
        ApmTestSupport.Messages ordinary = ApmTestSupport.Messages.on(MsgPublisher.getOrdinaryMsgBus());
        TaskManager.getInstance().release();
        // The report thread sends the task it waits for, then ends.
        new ReporterCall(event("onCreate", 1)).call();
        ordinary.await(m -> m.type == 83, 5000);

        // The final count of 2 needs this second init to restart reporting. Without it, the second
        // call's event would stay unsent and the second type-83 wait would time out.
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-event", null, null);
        new ReporterCall(event("onCreate", 1)).call();
        ordinary.await(m -> m.type == 83, 5000);
        assertEquals(2, server.received("AppLog/AddAppStartLog").size());
    }

    /**
     * Builds an event with the fields the server's start and login logs read. The tests change
     * only the action and the type.
     */
    private static Event event(String action, int type) {
        Event event = new Event(action, type);
        event.getParams().put("PID", "7");
        event.getParams().put("APPID", "1001");
        event.getParams().put("OS", "android");
        event.getParams().put("MOD", "Pixel");
        event.getParams().put("VER", "1.2.3");
        event.getParams().put("MAC", "mac-1");
        event.getParams().put("UUID", "UUID-1");
        event.getParams().put("RADID", "r-1");
        event.getParams().put("RSID", "s-1");
        event.getParams().put("StartTime", "1700000000");
        event.getParams().put("LoginTime", "1700000100");
        event.getParams().put("ServerID", "5");
        return event;
    }
}

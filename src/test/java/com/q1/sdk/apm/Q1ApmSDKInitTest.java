/*
 * Covers the two ways Q1ApmSDK.init starts. Overseas, a cached config is applied at once and the
 * base data and the initAPM event are set. The server config is then fetched, applied and stored,
 * Matrix is started with TracePlugin, and a server log-upload task for this device is done by
 * zipping the chosen log files and recording the upload. Domestic, init refuses an empty domain
 * before setting anything and makes no server request until onAgreePrivacyPolicy. tearDown drops
 * the stored config so the next test does not read it as a cache.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.EventListManager;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.MmkvUtils;
import com.tencent.matrix.Matrix;
import com.tencent.matrix.trace.TracePlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendorserver.ApmRoutes;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Q1ApmSDKInitTest {
    private VendorServer server;
    private ApmRoutes apm;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        apm = ApmRoutes.of(server);
        ApmTestSupport.startAppProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        MmkvUtils.getInstance().remove("config_data");
    }

    @Test
    public void overseasInitAppliesCacheFetchesConfigAndDoesTheServersLogTasks() throws Exception {
        // Cached from an earlier start: a config whose blacklist names "cachedAction".
        MmkvUtils.getInstance().put("config_data",
                "{\"succeed\":true,\"result\":{\"openCrash\":true,\"openBlocked\":true,\"blockedFps\":4,"
                        + "\"blockedIntervalValue\":2500,\"reportBlackList\":[\"cachedAction\"]}}");
        // Log files of today and the two days before, a folder among them, and a task of the server asking for
        // today's logs of this device.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The files sit under LogUtils.logDir/log/data and are named log_ plus yyyy-MM-dd plus
        // _000000_000.log. They cover today, one day back (86400000 ms) and two days back.
        File dataDir = new File(LogUtils.logDir + "/log/data");
        File logFile = new File(dataDir, "log_" + day.format(new Date()) + "_000000_000.log");
        File yesterday = new File(dataDir, "log_" + day.format(new Date(System.currentTimeMillis() - 86400000L)) + "_000000_000.log");
        File dayBefore = new File(dataDir, "log_" + day.format(new Date(System.currentTimeMillis() - 2 * 86400000L)) + "_000000_000.log");
        // A folder inside the log directory must be skipped, neither zipped nor read as a log.
        new File(dataDir, "zz").mkdirs();
        // Each file holds a single line naming itself, so the zip checks below can tell the files
        // apart.
        for (File file : new File[]{yesterday, logFile, dayBefore}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("a line of " + file.getName() + "\n").getBytes("UTF-8"));
            }
        }
        // The range is today only, whatever the hour: both ends are now.
        long now = System.currentTimeMillis() / 1000;
        // The task is registered on the server for uuid-init, the uuid given to init below. Its id
        // ties the later upload record to it.
        long taskId = apm.addLogUploadTask("uuid-init", now, now);

        ApmTestSupport.Events events = new ApmTestSupport.Events().register();
        Q1ApmSDK.putRadid("radid-7");
        Q1ApmSDK.putRsid("rsid-9");
        CountDownLatch finished = new CountDownLatch(1);
        // The callback passed as init's last argument counts down finished. The 1 s wait on it
        // comes before any server reply is awaited.
        Q1ApmSDK.init(app, "2.1.0", true, "uuid-init", null, finished::countDown);

        assertTrue(finished.await(1, TimeUnit.SECONDS));
        assertEquals("2.1.0", ReportDataManager.getInstance().getData("q1sdkVer"));
        assertEquals(Boolean.TRUE, ReportDataManager.getInstance().getData("isOverSea"));
        assertEquals("uuid-init", ReportDataManager.getInstance().getData("uuid"));
        assertEquals("1001", ReportDataManager.getInstance().getData("APPID"));
        // The cached blacklist entry is in effect as soon as init has finished.
        assertTrue("the cached config was applied", EventListManager.getInstance().inBlackList("cachedAction"));
        ReportBean initApm = events.await("initAPM", 1000);
        assertEquals("2.1.0", initApm.params.get("q1sdkVer"));
        assertEquals("radid-7", initApm.params.get("RADID"));
        assertEquals("rsid-9", initApm.params.get("RSID"));

        // The server's config is fetched, applied and kept for the next start.
        ReportBean configured = events.await("APMGetConfigSuccess", 5000);
        assertTrue(String.valueOf(configured.extInfo).contains("forbiddenAction"));
        assertTrue(EventListManager.getInstance().inBlackList("forbiddenAction"));
        // The value "1" comes from the server config, since the cached config has no such field.
        assertEquals("1", ReportDataManager.getInstance().getData("NetCheckSwitch"));
        JSONObject stored = new JSONObject(MmkvUtils.getInstance().getString("config_data"));
        // The stored copy is the server's whole answer, with its result object and logKey, and it
        // replaces the cached one.
        assertEquals("apm-log-key", stored.getJSONObject("result").getString("logKey"));
        ApmTestSupport.waitUntil("config asked", 5000, () -> !server.received("apm/config").isEmpty());
        assertEquals("1001", server.received("apm/config").get(0).param("appId"));

        // The server's task: today's log zipped, uploaded, recorded under the task, the task done.
        events.await("apmUploadTask", 5000);
        // The status leaves 0 once the SDK reports on the task, and 1 is asserted as the finished
        // state.
        ApmTestSupport.waitUntil("task done", 5000, () -> apm.task(taskId).status != 0);
        assertEquals(1, apm.task(taskId).status);
        ApmTestSupport.waitUntil("upload recorded", 5000, () -> !apm.uploadRecords().isEmpty());
        java.util.Map<String, String> record = apm.uploadRecords().get(0);
        assertEquals("1", record.get("sourceType"));
        assertEquals(String.valueOf(taskId), record.get("taskId"));
        java.util.Map<String, String> zip = apm.zipEntries(record.get("fileUrl"));
        // Today's file is zipped under its own name with its content unchanged.
        assertEquals("a line of " + logFile.getName() + "\n", zip.get(logFile.getName()));
        // ... with the day before's file: the last one written before the range, in date order.
        assertTrue(zip.keySet().toString(), zip.containsKey(yesterday.getName()));
        // Of the files dated before the range, only the latest one, yesterday's, is added; the day
        // before's is left out.
        assertFalse(zip.containsKey(dayBefore.getName()));

        assertFalse("the clock was asked of the server", server.received("getservertime").isEmpty());
        assertNotNull("Matrix started", Matrix.with());
        assertTrue(Matrix.with().getPlugins().get(0) instanceof TracePlugin);
        assertTrue(Matrix.with().getPlugins().get(0).isPluginStarted());
    }

    @Test
    public void domesticInitNeedsDomainAndWaitsForPrivacyConsent() throws Exception {
        // Sets earlier properties so that a refused init can be seen to change nothing.
        Q1ApmSDK.putProperties("0.9.0", true, "uuid-before");
        try {
            Q1ApmSDK.init(app, "3.0.0", false, "uuid-home", "", null);
            fail("a domestic init without domain is refused");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("domain"));
        }
        // q1sdkVer still holding 0.9.0 shows that the domain check runs before any value is set.
        assertEquals("nothing was set", "0.9.0", ReportDataManager.getInstance().getData("q1sdkVer"));

        ApmTestSupport.Events events = new ApmTestSupport.Events().register();
        Q1ApmSDK.init(app, "3.0.0", false, "uuid-home", "example.com", null);
        assertEquals("example.com", ReportDataManager.getInstance().getData("domain"));
        events.await("initAPM", 1000);
        // The pause gives any early request time to arrive before the test checks that none did.
        Thread.sleep(300);
        assertTrue("no request before the privacy policy is agreed", server.received("apm/config").isEmpty());

        Q1ApmSDK.onAgreePrivacyPolicy();
        ApmTestSupport.waitUntil("config asked", 5000, () -> !server.received("apm/config").isEmpty());
        // The domestic config request goes to the /api/sdk/v2/apm/config path.
        assertTrue(server.received("apm/config").get(0).path.endsWith("/api/sdk/v2/apm/config"));
    }
}

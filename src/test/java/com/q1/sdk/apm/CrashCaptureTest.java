/*
 * Throws an uncaught exception on a worker thread and follows it through the SDK. The registered
 * ExceptionListener must receive a CrashInfo, and a "crash" report must carry the exception text
 * and the uuid given to init. The newest crash log must then be zipped and recorded on the
 * VendorServer as a crash upload. The daily upload key is cleared before each test.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.ExceptionListener;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.MmkvUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vendorserver.ApmRoutes;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        ApmTestSupport.startAppProcess();
        // No crash log uploaded yet today (one a day is allowed).
        MmkvUtils.getInstance().remove(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_crash_upload");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uncaughtExceptionIsReportedToListenersAndItsLogUploaded() throws Exception {
        ApmTestSupport.Events events = new ApmTestSupport.Events().register();
        BlockingQueue<CrashInfo> crashes = new LinkedBlockingQueue<>();
        Q1ApmSDK.registerExceptionListener(new ExceptionListener() {
            @Override
            public void onBlock(BlockInfo blockInfo) {
            }

            @Override
            public void onCrash(CrashInfo crashInfo) {
                crashes.add(crashInfo);
            }
        });
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-crash", null, null);
        // An older crash log beside today's: the newest one is uploaded.
        File older = new File(LogUtils.logDir, "data/crash_log/crash_log_2000-01-01_000000_000.log");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), "an older crash".getBytes("UTF-8"));
        older.setLastModified(System.currentTimeMillis() - 86400000L);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        }, "game-worker");
        worker.start();
        // join returns only after the worker has ended, and Java runs the uncaught exception
        // handler on that thread before it ends. The 2 s poll covers any further dispatch the
        // handler hands off.
        worker.join();

        CrashInfo crash = crashes.poll(2, TimeUnit.SECONDS);
        assertNotNull("the exception listener was told of the crash", crash);
        // The exception text follows Throwable.toString: the class name, a colon and a space, then
        // the message.
        assertEquals("java.lang.IllegalStateException: boom in worker", crash.exception);
        assertEquals("EXCEPTION", crash.exception_type);
        // The throwing lambda is declared in this class, so its stack frame names
        // CrashCaptureTest.
        assertTrue(crash.stack_trace.contains("CrashCaptureTest"));

        ReportBean report = events.await("crash", 5000);
        assertEquals("java.lang.IllegalStateException: boom in worker", report.params.get("exception"));
        assertEquals("uuid-crash", report.params.get("uuid"));

        // The crash log is zipped, uploaded and recorded as a crash upload (source type 2).
        ApmRoutes apm = ApmRoutes.of(server);
        ApmTestSupport.waitUntil("crash upload recorded", 5000, () -> !apm.uploadRecords().isEmpty());
        Map<String, String> record = apm.uploadRecords().get(0);
        assertEquals("2", record.get("sourceType"));
        Map<String, String> zip = apm.zipEntries(record.get("fileUrl"));
        assertTrue(zip.keySet().iterator().next().startsWith("crash_log_"));
        // The uploaded content must hold this crash's message, not the older file's text.
        assertTrue(zip.values().iterator().next().contains("boom in worker"));
        events.await("apmUploadSuccess", 5000);
    }
}

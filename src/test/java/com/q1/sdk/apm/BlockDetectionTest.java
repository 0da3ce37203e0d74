/*
 * Drives the Robolectric main looper through ordinary frames and then one three-second task, and
 * checks the block monitor end to end. The registered ExceptionListener must get a BlockInfo, and
 * a "block" report must carry the same frame cost. The block log must then be zipped and recorded
 * on the VendorServer as an upload. Each test gets a fresh server and app process, and tearDown
 * calls Q1ApmSDK.release before the server stops.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.ExceptionListener;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.utils.MmkvUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vendorserver.ApmRoutes;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryActivityManager.class)
public class BlockDetectionTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        ApmTestSupport.startAppProcess();
    }

    @After
    public void tearDown() {
        Q1ApmSDK.release();
        server.stop();
    }

    @Test
    public void mainThreadStalledInForegroundIsReportedAndItsLogUploaded() throws Exception {
        // The first start: no config cached yet, and no block log uploaded yet today (one a day is allowed).
        MmkvUtils.getInstance().remove("config_data");
        // The key is today's date as yyyy-MM-dd followed by "_block_upload". If it were left from
        // an earlier run on the same day, the upload this test waits for could be held back.
        MmkvUtils.getInstance().remove(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_block_upload");
        // Sets up an activity so the process is in the foreground while the stall happens.
        Robolectric.buildActivity(Activity.class).setup();
        ApmTestSupport.Events events = new ApmTestSupport.Events().register();
        BlockingQueue<BlockInfo> blocks = new LinkedBlockingQueue<>();
        Q1ApmSDK.registerExceptionListener(new ExceptionListener() {
            @Override
            public void onBlock(BlockInfo blockInfo) {
                blocks.add(blockInfo);
            }

            @Override
            public void onCrash(CrashInfo crashInfo) {
            }
        });
        // Init runs only after the listener and the event recorder are in place. The await below
        // then waits up to 1 s for the monitor's start event before any frame is driven.
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-block", null, null);
        events.await("startBlolkMonitor", 1000);

        // Frames come as usual for a while, then one main-thread task takes 3 s.
        Looper main = Looper.getMainLooper();
        for (int i = 0; i < 20; i++) {
            // Twenty idle steps of 60 ms give about 1.2 s of ordinary frames before the stall.
            shadowOf(main).idleFor(Duration.ofMillis(60));
        }
        // While the posted task runs, it moves the shadow clock forward 3000 ms. The frame that
        // contains it therefore measures at least 3000 ms, although the test never really sleeps.
        new Handler(main).post(() -> ShadowSystemClock.advanceBy(Duration.ofMillis(3000)));
        // These later idle steps run the posted task and let frames follow it, so the slow frame
        // has an end to be measured against.
        for (int i = 0; i < 5; i++) {
            shadowOf(main).idleFor(Duration.ofMillis(60));
        }

        BlockInfo block = blocks.poll(5, TimeUnit.SECONDS);
        assertTrue("the exception listener was told of the block", block != null);
        assertTrue("frame cost " + block.frame_cost, block.frame_cost >= 3000 && block.frame_cost < 15000);
        assertTrue(block.stackTraceInfo.contains("stack_trace"));
        ReportBean report = events.await("block", 5000);
        // The report's frame_cost may arrive as any Number, so it is compared as a long.
        assertEquals(block.frame_cost, ((Number) report.params.get("frame_cost")).longValue());

        // The block log is zipped, uploaded and recorded as a block upload (source type 4).
        ApmRoutes apm = ApmRoutes.of(server);
        ApmTestSupport.waitUntil("block upload recorded", 5000, () -> !apm.uploadRecords().isEmpty());
        Map<String, String> record = apm.uploadRecords().get(0);
        assertEquals("4", record.get("sourceType"));
        // Task id "0" means no server task asked for this upload, unlike the task-driven upload in
        // Q1ApmSDKInitTest.
        assertEquals("0", record.get("taskId"));
        Map<String, String> zip = apm.zipEntries(record.get("fileUrl"));
        // The zip must hold exactly one file, named block_log_ and containing the block log's
        // marker text.
        assertEquals(1, zip.size());
        assertTrue(zip.keySet().iterator().next().startsWith("block_log_"));
        assertTrue(zip.values().iterator().next().contains("发现卡顿事件"));
        events.await("apmUploadSuccess", 5000);
    }
}

/*
 * Exercises LogUtils both alone and with the SDK running. Console and file output each keep their
 * own minimum level. write2File keeps titled records in a named folder, rolls into a new file at
 * about 300 KB, and hands the full file to the upload path, which the VendorServer records. The
 * read helper joins every file in a folder so the checks don't depend on file names. tearDown
 * drops the stored config so the server's logUpLoading value does not carry into a later test.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.MmkvUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import vendorserver.ApmRoutes;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LocalLogTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        ApmTestSupport.startAppProcess();
    }

    @After
    public void tearDown() {
        server.stop();
        MmkvUtils.getInstance().remove("config_data");
    }

    @Test
    public void levelsFilterConsoleAndFile() throws Exception {
        // With console level 3, only the warn line reaches the Android log. With file level 2, the
        // info and warn lines reach disk and the debug line does not.
        LogUtils.setConsoleLogLevel(3);
        LogUtils.setFileLogLevel(2);
        try {
            LogUtils.d("LevelTag", "a debug line");
            LogUtils.i("LevelTag", "an info line");
            LogUtils.w("LevelTag", "a warn line");
        } finally {
            // Both levels go back to 0 in the finally block, so later tests see every line even
            // when a write throws.
            LogUtils.setConsoleLogLevel(0);
            LogUtils.setFileLogLevel(0);
        }
        assertEquals(1, ShadowLog.getLogsForTag("LevelTag").size());
        assertEquals("a warn line", ShadowLog.getLogsForTag("LevelTag").get(0).msg);

        File dataDir = new File(LogUtils.logDir, "log/data");
        // File writes happen off this thread. The test therefore polls until the warn line, the
        // last one written, is on disk before reading the rest.
        ApmTestSupport.waitUntil("log written to disk", 3000, () -> read(dataDir).contains("a warn line"));
        String text = read(dataDir);
        assertTrue(text.contains("an info line"));
        assertFalse(text.contains("a debug line"));
        assertTrue("files are named for the upload tasks: log_<date>", dataDir.list()[0].startsWith("log_"));
    }

    @Test
    public void write2FileRollsItsFilesAndHandsThemToUpload() throws Exception {
        ApmRoutes apm = ApmRoutes.of(server);
        // Setting logUpLoading to 1 in the server config enables upload of rolled files. The wait
        // below holds back the writes until that value has been applied.
        apm.config().addProperty("logUpLoading", 1);
        Q1ApmSDK.init(RuntimeEnvironment.getApplication(), "1.0.0", true, "uuid-log", null, null);
        ApmTestSupport.waitUntil("server config applied", 5000, () -> GlobalConfig.getConfigBean().logUpLoading == 1);

        File dir = new File(LogUtils.logDir, "data/game_log");
        LogUtils.write2File("game_log", "level up", "role 7 reached level 30");
        ApmTestSupport.waitUntil("titled record on disk", 3000, () -> read(dir).contains("role 7 reached level 30"));
        assertTrue(read(dir).contains("[level up]"));

        // A file of this log holds 300 KB; the full one is handed over and uploaded as a log (source type 1).
        char[] kilobyte = new char[1024];
        Arrays.fill(kilobyte, 'x');
        // 320 records of 1 KiB plus their titles pass 300 × 1024 = 307200 characters, so at least
        // one file fills and rolls.
        for (int i = 0; i < 320; i++) {
            LogUtils.write2File("game_log", "filler", new String(kilobyte));
        }
        ApmTestSupport.waitUntil("rolled file uploaded", 5000, () -> !apm.uploadRecords().isEmpty());
        Map<String, String> record = apm.uploadRecords().get(0);
        assertEquals("1", record.get("sourceType"));
        Map<String, String> zip = apm.zipEntries(record.get("fileUrl"));
        String rolled = zip.keySet().iterator().next();
        assertTrue(rolled.startsWith("game_log_"));
        // The rolled file is the first one written, so it also holds the titled record written
        // before the filler.
        assertTrue(zip.get(rolled).length() >= 300 * 1024);
        assertTrue(zip.get(rolled).contains("role 7 reached level 30"));
        // The uploaded file must disappear from the folder afterwards.
        ApmTestSupport.waitUntil("uploaded file deleted", 3000, () -> !new File(dir, rolled).exists());
    }

    /**
     * Returns the UTF-8 text of all files in dir joined together. It returns an empty string when
     * the folder does not exist yet, since listFiles then gives null. A file that cannot be read
     * fails the test.
     */
    private static String read(File dir) {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return text.toString();
    }
}

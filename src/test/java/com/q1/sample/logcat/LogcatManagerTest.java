/*
 * Drives the logcat manager end to end through a buffer file that the logcat process reads. The
 * test appends raw lines, starts the manager with a listener that collects into a thread-safe
 * list, and then polls that list, because lines arrive on another thread. It checks that a tag
 * named in the filter file is dropped, that the stored info reformats the line, that pause stops
 * delivery and resume restarts it, and that a non-logcat string gives null. tearDown destroys the
 * shared singleton so each test starts from a fresh manager.
 */
package com.q1.sample.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs against the logcat stand-in (stubs/bin/logcat), which reads the buffer file in $LOGCAT_BUFFER. */
@RunWith(RobolectricTestRunner.class)
public class LogcatManagerTest {

    /**
     * If LOGCAT_BUFFER is unset, getenv returns null and new File(null) throws a
     * NullPointerException while the test instance is built.
     */
    private final File buffer = new File(System.getenv("LOGCAT_BUFFER"));

    /**
     * The FileWriter opens in append mode, so earlier lines stay in the buffer and each call adds
     * exactly one newline-terminated line.
     */
    private void log(String line) throws IOException {
        try (FileWriter writer = new FileWriter(buffer, true)) {
            writer.write(line + "\n");
        }
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 s, and returns without failing on timeout, so the
     * assertion that follows reports the failure.
     */
    private static void waitFor(List<String> lines, int size) throws InterruptedException {
        for (int i = 0; i < 300 && lines.size() < size; i++) Thread.sleep(10);
    }

    @After
    public void tearDown() {
        LogcatManager.getInstance().destroy();
    }

    @Test
    public void readsLogcatLinesWhileWorkingParsesThemAndDropsFilteredTags() throws Exception {
        // The tag filter is written before init and start, so NoisyAds lines are already filtered
        // on the first read.
        File filter = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Logcat"), "logcat_tag_filter.txt");
        try (FileWriter writer = new FileWriter(filter)) {
            writer.write("NoisyAds\n");
        }
        LogcatManager manager = LogcatManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.clear();
        // Copy-on-write list because the listener may add from another thread while the test
        // thread reads its size.
        List<String> lines = new CopyOnWriteArrayList<>();
        manager.start(lines::add);
        log("--------- beginning of main");
        log("12-15 10:00:01.000  1234  1240 W NoisyAds : banner failed");
        log("12-15 10:00:01.123  1234  1240 I GameTag : hello world");
        // The banner line and the NoisyAds line must both be skipped: the test waits for one line,
        // then compares the whole list.
        waitFor(lines, 1);
        assertEquals("[12-15 10:00:01.123  1234  1240 I GameTag : hello world]", lines.toString());
        assertTrue(manager.getLogcat().stream().noneMatch(i -> "NoisyAds".equals(i.getTag())));
        LogcatInfo info = manager.getLogcat().getLast();
        // The stored info reformats the raw line: padding collapses to single spaces, the thread
        // id 1240 is left out, and " : " becomes ": ".
        assertEquals("12-15 10:00:01.123 1234 I GameTag: hello world", info.toString());

        manager.pause();
        log("12-15 10:00:02.000  1234  1240 W GameTag : while paused");
        Thread.sleep(300);
        manager.resume();
        log("12-15 10:00:03.000  1234  1240 E GameTag : after resume");
        waitFor(lines, 2);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).endsWith("after resume"));

        assertNull(manager.createInfo("not a logcat line"));
    }
}

/*
 * Writes log lines through android.util.Log and, when a disk cache is on, appends each line to a
 * file. A line count is kept so the file can be trimmed without being reread on every write. A
 * Builder fixes the settings, and the instance stays immutable except for that counter.
 */
package com.q1.common.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Leveled logger (android.util.Log priorities). With a disk cache, each line is also appended to the
 * cache file; once the file holds more than maxCacheLine lines, the older half is dropped.
 */
public class Logger {

    private final boolean needDiskCache;
    private final String cacheFilePath;
    private final int maxCacheLine;
    private final int level;
    private final String tag;
    /**
     * -1 means the count has not been read yet; the first cached write counts the lines already in
     * the file.
     */
    private int cachedLines = -1;

    private Logger(Builder builder) {
        this.needDiskCache = builder.needDiskCache;
        this.cacheFilePath = builder.cacheFilePath;
        this.maxCacheLine = builder.maxCacheLine;
        this.level = builder.level;
        this.tag = builder.tag;
    }

    public void d(Object msg) {
        log(Log.DEBUG, msg);
    }

    public void i(Object msg) {
        log(Log.INFO, msg);
    }

    public void w(Object msg) {
        log(Log.WARN, msg);
    }

    public void e(Object msg) {
        log(Log.ERROR, msg);
    }

    private void log(int priority, Object msg) {
        // With the default VERBOSE level every call passes; level WARN keeps only w and e.
        if (priority < level) {
            return;
        }
        String text = String.valueOf(msg);
        Log.println(priority, tag, text);
        // A null or empty path turns off the file even when needDiskCache is set.
        if (needDiskCache && !TextUtils.isEmpty(cacheFilePath)) {
            writeToCache(priority, text);
        }
    }

    /**
     * synchronized keeps the count and the file consistent when several threads log.
     */
    private synchronized void writeToCache(int priority, String text) {
        File file = new File(cacheFilePath);
        try {
            if (cachedLines < 0) {
                cachedLines = readLines(file).size();
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
            try (Writer writer = new FileWriter(file, true)) {
                // charAt(priority) takes the letter for the level, and only d, i, w and e reach
                // here with priorities 3 to 6. Newlines become spaces so each entry stays one line
                // and matches cachedLines.
                writer.write(time + " " + "  VDIWEA".charAt(priority) + "/" + tag + ": " + text.replace('\n', ' ') + "\n");
            }
            cachedLines++;
            // With maxCacheLine 1000, the write that makes 1001 lines rewrites the file with its
            // last 500, and the count drops to 500.
            if (cachedLines > maxCacheLine) {
                List<String> lines = readLines(file);
                List<String> kept = lines.subList(lines.size() - maxCacheLine / 2, lines.size());
                try (Writer writer = new FileWriter(file, false)) {
                    for (String line : kept) {
                        writer.write(line + "\n");
                    }
                }
                cachedLines = kept.size();
            }
        } catch (IOException e) {
            // Log.e is used directly rather than log(), so a failing cache is not written to
            // again.
            Log.e(tag, "log cache write failed: " + e.getMessage());
        }
    }

    /**
     * A missing file counts as zero lines.
     */
    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static final class Builder {
        private boolean needDiskCache;
        private String cacheFilePath;
        private int maxCacheLine = 1000;
        private int level = Log.VERBOSE;
        private String tag = "Logger";

        public Builder needDiskCache(boolean needDiskCache) {
            this.needDiskCache = needDiskCache;
            return this;
        }

        public Builder cacheFilePath(String cacheFilePath) {
            this.cacheFilePath = cacheFilePath;
            return this;
        }

        public Builder maxCacheLine(int maxCacheLine) {
            this.maxCacheLine = maxCacheLine;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}

/*
 * Implements ILog over the common Logger, folding the tag of tagged calls into the message text as
 * "tag -> msg".
 */
package com.q1.sdk.abroad.log;

import com.q1.common.log.Logger;
import com.q1.common.util.CommLogUtils;

public class LoggerImpl implements ILog {
    private static final String TAG = "AbroadSDK";
    private static Logger sLogger;

    /**
     * Sets the global log level and replaces the shared logger with one that also caches up to
     * 10000 lines on disk at cachePath. Calls made before this use a plain default logger.
     */
    public void init(int level, String cachePath) {
        CommLogUtils.setLogLevel(level);

        sLogger = new Logger.Builder()
                .needDiskCache(true)
                .cacheFilePath(cachePath)
                .maxCacheLine(10000)
                .level(level)
                .tag(TAG).build();
    }

    /**
     * Creates the default logger lazily when init has not run. The static field is shared by every
     * LoggerImpl instance.
     */
    private static Logger getLogger() {
        if (sLogger == null) {
            sLogger = new Logger.Builder().tag(TAG).build();
        }

        return sLogger;
    }

    @Override
    public void i(String tag, String msg) {
        i(tag + " -> " + msg);
    }

    @Override
    public void d(String tag, String msg) {
        d(tag + " -> " + msg);
    }

    @Override
    public void w(String tag, String msg) {
        w(tag + " -> " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        e(tag + " -> " + msg);
    }

    @Override
    public void i(Object msg) {
        getLogger().i(msg);
    }

    @Override
    public void d(Object msg) {
        getLogger().d(msg);
    }

    @Override
    public void w(Object msg) {
        getLogger().w(msg);
    }

    @Override
    public void e(Object msg) {
        getLogger().e(msg);
    }
}

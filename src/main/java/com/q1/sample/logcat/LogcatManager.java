/*
 * Collects device log lines in the background. start launches a thread that runs logcat in
 * threadtime format and reads its output line by line. While mWorking is set, each line that is
 * not a buffer banner goes through these steps: createInfo parses it into a LogcatInfo, it is
 * dropped if its tag is in the tag filter, otherwise it is appended to a shared list and handed
 * raw to the current callback. pause and resume only toggle mWorking, while start, clear and
 * destroy replace or stop the reader thread. The reader thread and callers share mWorking,
 * mCallback, the list and the filter.
 */
package com.q1.sample.logcat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that runs a background thread reading "logcat -v threadtime" and passes each line to
 * the current callback while mWorking is set.
 */
public class LogcatManager {

    private static LogcatManager sInstance;
    private Context context;
    private Thread mThread;
    /**
     * Volatile because start, clear and destroy change it from the caller's thread while the
     * reader reads it for every line.
     */
    private volatile ILogcatCallback mCallback;
    /**
     * Appended by the reader thread under the class lock and never trimmed in the shown code;
     * getLogcat hands out this same object.
     */
    private LinkedList<LogcatInfo> mLogcatInfoList = new LinkedList<>();
    /**
     * Read once per line by the reader; when false, lines are still consumed from logcat but are
     * neither stored nor passed to the callback.
     */
    private volatile boolean mWorking;
    // ignore some log
    private final ArrayList<String> IGNORED_LOG = new ArrayList<String>() {
        {
            // Compared against whole raw lines, so only these exact banner lines that logcat
            // prints at a buffer start are skipped, before any parsing.
            add("--------- beginning of crash"); //$NON-NLS-1$
            add("--------- beginning of main"); //$NON-NLS-1$
            add("--------- beginning of system"); //$NON-NLS-1$
        }
    };

    /**
     * Groups are 1 time, 2 pid, 3 tid, 4 level letter, 5 tag without whitespace and 6 message. For
     * a threadtime line with pid 1234, tid 5678, level D, tag MyTag, then spaces, a colon and
     * "hello", createInfo stores the time, 1234, D, MyTag and hello, and drops 5678.
     */
    private final Pattern PATTERN = Pattern
            .compile("([0-9^-]+-[0-9^ ]+\\s[0-9^:]+:[0-9^:]+\\.[0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s([VDIWEF])\\s([^\\s]*)\\s*:\\s(.*)");

    /**
     * A tag matches only when the parsed tag equals a whole line of the filter file, including any
     * spaces on that line.
     */
    private final List<String> mTagFilter = new ArrayList<>();

    public static LogcatManager getInstance() {
        if (sInstance == null) {
            synchronized (LogcatManager.class) {
                if (sInstance == null) {
                    sInstance = new LogcatManager();
                }
            }
        }
        return sInstance;
    }


    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, String host) {
        init(context, host, null);
    }

    public void init(Context context, String host, String userId) {
        this.context = context;

        // Starts the reader with a callback that ignores each line, so after init lines are only
        // collected into the list; start also sets mWorking to true.
        getInstance().start(new ILogcatCallback() {
            @Override
            public void onReceiveLog(String content) {
            }
        });

        // Loaded after the reader is already running, so lines read before this returns are
        // checked only against the tags added so far.
        initFilter(context);
    }

    /**
     * Reads one tag per line from Logcat/logcat_tag_filter.txt under the external files dir; the
     * reader drops lines of these tags. A missing file leaves the filter empty, and each call
     * appends lines again.
     */
    private void initFilter(Context context) {
        File fileFilter = new File(context.getExternalFilesDir("Logcat"), "logcat_tag_filter.txt");
        if (!fileFilter.exists() || !fileFilter.isFile()) return;

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileFilter),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8 : Charset.forName("UTF-8")));
            String tag = null;
            while ((tag = bufferedReader.readLine()) != null) {
                this.mTagFilter.add(tag);
            }
        } catch (IOException e) {
            Log.e("LogCatManager", "读取屏蔽配置失败,请检查LogcatManager.initFilter !!");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 初始化启动
     */
    public void start(ILogcatCallback callback) {
        // Set before the new thread exists, so every start undoes an earlier pause.
        mWorking = true;
        if (null != mThread && mThread.isAlive()) {
            // The old reader checks its interrupt flag only between lines, so it exits once its
            // next line arrives or its sleep is interrupted; until then it may still be blocked in
            // readLine.
            mThread.interrupt();
            mThread = null;
        }
        mCallback = callback;
        mThread = new Thread(new LogRunnable());
        mThread.start();
    }

    public void resume() {
        mWorking = true;
    }

    public void pause() {
        mWorking = false;
    }

    public void destroy() {
        mWorking = false;
        if (null != mThread && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
        mCallback = null;
    }

    public void clear() {
        try {
            // Empties the device log buffer, then restarts the reader through start, so the old
            // reader stops and destroy can stop the new one.
            final ProcessBuilder builder = new ProcessBuilder("logcat", "-c");
            // Blocks the calling thread until logcat -c exits; if that fails or is interrupted,
            // the exception is dropped and the reader is not restarted.
            builder.start().waitFor();
            // Reuses the current callback; after destroy that is null, so the restarted reader
            // stores lines without forwarding them.
            start(mCallback);
        } catch (IOException | InterruptedException e) {
        }
    }


    /**
     * Returns the live list the reader keeps appending to, and null instead of an empty list.
     */
    public LinkedList<LogcatInfo> getLogcat() {
        if (mLogcatInfoList != null && mLogcatInfoList.size() > 0) {
            return mLogcatInfoList;
        }
        return null;
    }

    /**
     * Write log information
     */
    private void saveLogToFile() {
        if (context == null || mLogcatInfoList == null || mLogcatInfoList.size() <= 0) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            File logDir = context.getExternalFilesDir("Logcat");
            // isDirectory is also false when nothing exists at the path, and delete then does
            // nothing; a plain file at the path is removed so that mkdirs can create the
            // directory.
            if (!logDir.isDirectory()) {
                logDir.delete();
            }

            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // kk is the 1-24 hour, so a save at 00:05:09 gets 240509 as the part after the
            // underscore.
            File file = new File(logDir, new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault()).format(new Date()) + ".txt");
            if (!file.isFile()) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening with append false truncates a file of the same name saved earlier in the
            // same second.
            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file, false),
                            Charset.forName("UTF-8")));
            for (LogcatInfo logcatInfo : mLogcatInfoList) {
                String logLine = logcatInfo.toString();
                // Newlines inside an entry become CRLF and each entry ends with a blank line, so
                // entries stay apart in the text file.
                logLine = logLine.replace("\n", "\r\n");
                bufferedWriter.write(logLine + "\r\n\r\n");
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bufferedWriter) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Create log object
     *
     * @param log
     */
    public LogcatInfo createInfo(String log) {
        // find, not matches, so text before the timestamp still parses; a line that fits nowhere
        // yields null.
        final Matcher m = PATTERN.matcher(log);
        if (!m.find()) {
            return null;
        }
        final LogcatInfo logInfo = new LogcatInfo();
        logInfo.setTime(m.group(1));
        logInfo.setPid(m.group(2));
        logInfo.setLevel(m.group(4));
        logInfo.setTag(m.group(5));
        logInfo.setLog(m.group(6));
        return logInfo;
    }

    private class LogRunnable implements Runnable {
        @Override
        public void run() {
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                process = new ProcessBuilder("logcat", "-v", "threadtime").start();
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                outer:
                while (true) {
                    if (Thread.interrupted()) {
                        break;
                    }

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // The class lock is held while one line is filtered, stored and passed to
                        // the callback, so a slow callback delays the next line.
                        synchronized (LogcatManager.class) {
                            // interrupted clears the flag as it reads it; break outer leaves both
                            // loops for the finally that closes the reader.
                            if (Thread.interrupted()) {
                                break outer;
                            }

                            if (IGNORED_LOG.contains(line)) {
                                continue;
                            }
                            if (mWorking) {
                                LogcatInfo info = createInfo(line);
                                // A line whose parsed tag is filtered reaches neither the list nor
                                // the callback.
                                if (info != null && mTagFilter.contains(info.getTag())) {
                                    continue;
                                }
                                // Lines the pattern cannot parse are not stored but still reach
                                // the callback.
                                if (info != null) {
                                    mLogcatInfoList.add(info);
                                }
                                // Reads the volatile field once, so a destroy that nulls mCallback
                                // between the check and the call cannot lead to a call on null.
                                ILogcatCallback callback = mCallback;
                                if (callback != null) {
                                    callback.onReceiveLog(line);
                                }
                            }
                        }
                    }

                    // When readLine reports end of stream, the thread sleeps 2 ms and reads the
                    // same reader again; an interrupt during the sleep throws
                    // InterruptedException, which ends the thread.
                    Thread.sleep(2);
                }
            } catch (IOException e) {
                Log.e("LogcatManager", e.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
    }
}

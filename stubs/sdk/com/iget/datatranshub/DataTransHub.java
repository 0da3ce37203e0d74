/* Stand-in for DataTransHub (com.iget.datatranshub, a native library): records are appended to a buffer
 * file in the cache dir, moved every writeDiskPeriod ms (or when the buffer is full) into the current data file
 * in the data dir, and data files are rolled by size, age and day. Finished files are handed to the upload
 * callback; a success deletes the file, a failure hands it again after the retry interval. Data files older than
 * the expired time are deleted. No encryption: the public key is kept but not used. */
package com.iget.datatranshub;

import com.iget.datatranshub.callback.IUploadImp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DataTransHub {
    public static final int UploadTriggerWayWayAuto = 1;

    protected final String cacheDir;
    protected final String dataDir;
    protected final String pubKey;

    private long reportingIntervalSec = 24 * 3600;
    private long retryIntervalMillis = 10000;
    private long bufferSize = 150 << 10;
    private String dataFilePrefix = "data";
    private long expiredTimeSec = 7 * 24 * 3600;
    private long fileMaxSize = 1 << 20;
    private int uploadTriggerWay = UploadTriggerWayWayAuto;
    private long writeDiskPeriodMillis = 100;
    private IUploadImp uploadImp;

    private ScheduledExecutorService worker;
    private File bufferFile;
    private File currentFile;
    private long currentCreated;
    private String currentDay;
    private final Set<String> handedOver = new HashSet<>();

    protected DataTransHub(String cacheDir, String dataDir, String pubKey) {
        this.cacheDir = cacheDir;
        this.dataDir = dataDir;
        this.pubKey = pubKey;
    }

    public void setReportingInterval(long seconds) {
        reportingIntervalSec = seconds;
    }

    public void setRetryInterval(long millis) {
        retryIntervalMillis = millis;
    }

    public void setBufferSize(long bytes) {
        bufferSize = bytes;
    }

    public void setDataFilePrefix(String prefix) {
        dataFilePrefix = prefix;
    }

    public void setExpiredTime(long seconds) {
        expiredTimeSec = seconds;
    }

    public void setFileMaxSize(long bytes) {
        fileMaxSize = bytes;
    }

    public void setUploadTriggerWayWay(int way) {
        uploadTriggerWay = way;
    }

    public void setWriteDiskPeriod(long millis) {
        writeDiskPeriodMillis = millis;
    }

    public void setUploadImp(IUploadImp imp) {
        uploadImp = imp;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        new File(cacheDir).mkdirs();
        new File(dataDir).mkdirs();
        bufferFile = new File(cacheDir, dataFilePrefix + ".buffer");
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "DataTransHub-" + dataFilePrefix);
            thread.setDaemon(true);
            return thread;
        });
        worker.execute(() -> {
            flush();
            deleteExpired();
            if (uploadTriggerWay == UploadTriggerWayWayAuto) {
                handOverFinished();
            }
        });
        long period = Math.max(1, writeDiskPeriodMillis);
        worker.scheduleWithFixedDelay(() -> {
            flush();
            if (uploadTriggerWay == UploadTriggerWayWayAuto) {
                handOverFinished();
            }
        }, period, period, TimeUnit.MILLISECONDS);
    }

    /** Writes what is buffered and stops; the current data file counts as finished from now on. */
    public synchronized void release() {
        if (worker == null) {
            return;
        }
        worker.shutdownNow();
        worker = null;
        flush();
        currentFile = null;
    }

    /** Writes what is buffered and hands every finished data file to the upload callback. */
    public void reaWaken() {
        ScheduledExecutorService w = worker;
        if (w != null) {
            w.execute(() -> {
                flush();
                handOverFinished();
            });
        }
    }

    public synchronized void notifyUploadSuccess(String filePath) {
        handedOver.remove(filePath);
        File file = new File(filePath);
        if (dataDir.equals(file.getParent())) {
            file.delete();
        }
    }

    public void notifyUploadFailed(final String filePath) {
        ScheduledExecutorService w = worker;
        if (w != null) {
            w.schedule(() -> {
                synchronized (DataTransHub.this) {
                    handedOver.remove(filePath);
                }
            }, retryIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /** Appends one record to the buffer file; a full buffer is written to the data file at once. */
    protected synchronized void append(byte[] record) {
        if (bufferFile == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(bufferFile, true)) {
            out.write(record);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (bufferFile.length() >= bufferSize) {
            flush();
        }
    }

    private synchronized void flush() {
        if (bufferFile == null || !bufferFile.exists() || bufferFile.length() == 0) {
            return;
        }
        try {
            byte[] pending = readAll(bufferFile);
            File target = currentDataFile();
            try (OutputStream out = new FileOutputStream(target, true)) {
                out.write(pending);
            }
            new FileOutputStream(bufferFile).close();
            if (target.length() >= fileMaxSize) {
                finishCurrent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File currentDataFile() {
        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        if (currentFile != null && (!day.equals(currentDay) || now - currentCreated >= reportingIntervalSec * 1000)) {
            finishCurrent();
        }
        if (currentFile == null) {
            new File(dataDir).mkdirs();
            String stamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS", Locale.US).format(new Date(now));
            currentFile = new File(dataDir, dataFilePrefix + "_" + stamp + ".log");
            currentCreated = now;
            currentDay = day;
        }
        return currentFile;
    }

    private void finishCurrent() {
        currentFile = null;
        deleteExpired();
        if (uploadTriggerWay == UploadTriggerWayWayAuto) {
            handOverFinished();
        }
    }

    private void deleteExpired() {
        long oldest = System.currentTimeMillis() - expiredTimeSec * 1000;
        for (File file : dataFiles()) {
            if (!file.equals(currentFile) && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    private synchronized void handOverFinished() {
        if (uploadImp == null) {
            return;
        }
        for (File file : dataFiles()) {
            String path = file.getAbsolutePath();
            if (!file.equals(currentFile) && handedOver.add(path)) {
                uploadImp.upload(path);
            }
        }
    }

    private File[] dataFiles() {
        File[] files = new File(dataDir).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read == data.length ? data : Arrays.copyOf(data, read);
        }
    }
}

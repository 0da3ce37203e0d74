/* Stand-in for Flog (com.iget.flog, a native library): formats log records as text lines and hands them to
 * its DataTransHub, which keeps them in files in the given cache and data dirs. */
package com.iget.flog;

import com.iget.datatranshub.DataTransHub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Flog extends DataTransHub {

    private Flog(String cacheDir, String dataDir, String pubKey) {
        super(cacheDir, dataDir, pubKey);
    }

    public static Flog makeFlog(String cacheDir, String dataDir, String pubKey) {
        return new Flog(cacheDir, dataDir, pubKey);
    }

    /** One line: [time][level][pid, tid(*main)][tag][file, func, line] message. */
    public void write(LogInfo info, byte[] message) {
        String head = "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "]"
                + "[" + info.mLevel + "]"
                + "[" + info.mPid + ", " + info.mTid + (info.mTid == info.mMaintid ? "*" : "") + "]"
                + "[" + info.mTag + "]"
                + "[" + info.mFilename + ", " + info.mFuncname + ", " + info.mLine + "] ";
        byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[headBytes.length + message.length + 1];
        System.arraycopy(headBytes, 0, record, 0, headBytes.length);
        System.arraycopy(message, 0, record, headBytes.length, message.length);
        record[record.length - 1] = '\n';
        append(record);
    }
}

/* Stand-in for Flog (com.iget.flog): static logging into the Flog set with setLogImp. */
package com.iget.flog;

import java.nio.charset.StandardCharsets;

public class Log {
    private static final int LEVEL_DEBUG = 1;
    private static volatile Flog sLogImp;

    public static void setLogImp(Flog flog) {
        sLogImp = flog;
    }

    public static void d(String tag, String msg) {
        Flog flog = sLogImp;
        if (flog == null) {
            return;
        }
        LogInfo info = new LogInfo();
        info.mTag = tag;
        info.mLevel = LEVEL_DEBUG;
        info.mTid = Thread.currentThread().getId();
        flog.write(info, String.valueOf(msg).getBytes(StandardCharsets.UTF_8));
    }
}

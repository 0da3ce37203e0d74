/* Stand-in for Flog (com.iget.flog): the source details written with each log record. */
package com.iget.flog;

public class LogInfo {
    public String mTag;
    public int mLevel;
    public String mFilename;
    public String mFuncname;
    public int mLine;
    public int mPid;
    public long mTid;
    public long mMaintid;
}

/*
 * Holds the fields of one logcat line as separate strings, each null until its setter runs;
 * nothing here parses or checks them.
 */
package com.q1.sample.logcat;

/**
 * One parsed logcat line.
 */
public class LogcatInfo {

    private String time;
    private String pid;
    private String level;
    private String tag;
    private String log;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    @Override
    public String toString() {
        // Joins time, pid, level and tag with spaces, then a colon and the message, e.g. "t 345 D
        // Tag: hello"; an unset field prints as null.
        return time + " " + pid + " " + level + " " + tag + ": " + log;
    }
}

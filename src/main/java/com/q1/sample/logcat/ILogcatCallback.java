/*
 * Receives captured logcat content as plain text through a single method.
 */
package com.q1.sample.logcat;

public interface ILogcatCallback {

    void onReceiveLog(String content);
}

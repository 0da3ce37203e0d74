/*
 * Receives cumulative byte counts for one transfer.
 */
package com.q1.common.net.okhttp.body;

public interface ProgressListener {

    void onProgress(long bytesWritten, long contentLength);
}

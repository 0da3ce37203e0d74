/*
 * Wraps a response body so that each read of its data reports the running byte count and the total
 * length to a ProgressListener. Length and media type come unchanged from the wrapped body.
 */
package com.q1.common.net.okhttp.body;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;

public class DownloadResponseBody extends ResponseBody {
    private ResponseBody responseBody;

    private ProgressListener listener;


    public DownloadResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    /**
     * Each call builds a new wrapped source whose counters start at zero, so the count covers only
     * reads made through that source.
     */
    @Override
    public BufferedSource source() {

        // 将ResponseBody的source用一个封装类进行包裹，在读取数据时使用
        return Okio.buffer(new ForwardingSource(this.responseBody.source()) {
            private long allBytesRead = 0L;
            private long totalLength = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // The total length is fetched on the first read. An unknown length of -1 throws
                // instead of reporting progress.
                if (totalLength == 0) {
                    long contentLength = DownloadResponseBody.this.contentLength();
                    if (contentLength == -1) {
                        throw new RuntimeException("File is not exist");
                    } else {
                        totalLength = contentLength;
                    }
                }
                long bytesRead = super.read(sink, byteCount);

                // bytesRead为-1则读取完毕
                allBytesRead += (bytesRead == -1) ? 0 : bytesRead;
                // The listener is called on every read, including the final one that returns -1. A
                // 1000-byte body read in one chunk reports (1000, 1000) twice.
                listener.onProgress(allBytesRead, totalLength);
                return bytesRead;
            }
        });
    }


}

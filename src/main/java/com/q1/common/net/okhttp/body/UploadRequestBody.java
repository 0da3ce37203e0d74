/*
 * Counts outgoing request bytes for a progress listener. It passes the media type and length
 * through from the wrapped body, and writeTo pipes that body through a forwarding sink that adds
 * up each chunk before reporting. The listener is called on whatever thread writes the request.
 */
package com.q1.common.net.okhttp.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far to the listener as the body is sent.
 */
public class UploadRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener listener;

    public UploadRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before any bytes are written, and the same value goes with every
        // progress call.
        final long contentLength = contentLength();
        // Bytes reach the forwarding sink only when the buffer emits them, so progress advances in
        // buffer-sized steps.
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total accumulates, so the listener sees 8192, then 16384, and not each
                // chunk's size.
                bytesWritten += byteCount;
                listener.onProgress(bytesWritten, contentLength);
            }
        });
        requestBody.writeTo(countingSink);
        // Without the flush, the last buffered bytes would neither reach the real sink nor be
        // counted.
        countingSink.flush();
    }
}

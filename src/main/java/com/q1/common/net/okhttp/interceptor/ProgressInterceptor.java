/*
 * Adds upload and download progress reporting to requests whose tag is an OkRequestTag carrying
 * listeners; every other request passes through unchanged. The request body is wrapped before
 * proceeding and the response body after. Each progress event is logged at info level before it
 * reaches the tag's listener.
 */
package com.q1.common.net.okhttp.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.q1.common.net.okhttp.body.DownloadResponseBody;
import com.q1.common.net.okhttp.body.ProgressListener;
import com.q1.common.net.okhttp.body.UploadRequestBody;
import com.q1.common.net.okhttp.request.OkRequestTag;
import com.q1.common.util.CommLogUtils;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        if (tag instanceof OkRequestTag) {
            OkRequestTag requestTag = (OkRequestTag) tag;
            
            Request newRequest = request;
            if (requestTag.getUpLoadListener() != null) {
                // 使用自定义的RequestBody构建新的请求
                ProgressListener progressListener = (bytesWritten, contentLength) -> {
                    CommLogUtils.i(ProgressInterceptor.class.getSimpleName() + " UploadRequestBody "
                            + " bytesWritten:" + bytesWritten + " " + " contentLength:" + contentLength);
                    requestTag.getUpLoadListener().onProgress(bytesWritten, contentLength);
                };
                // post() sets the method to POST whatever the original method was, and wraps the
                // body the original request carried.
                newRequest = chain.request().newBuilder()
                        .post(new UploadRequestBody(request.body(), progressListener))
                        .build();
            }
            Response originalResponse = chain.proceed(newRequest);
            Response newResponse = originalResponse;
            // Download progress is reported only as the caller reads the returned body, not here.
            if (requestTag.getDownloadListener() != null) {
                // 构造新的Response返回，将原有的body替换
                ProgressListener progressListener = (bytesWritten, contentLength) -> {
                    CommLogUtils.i(ProgressInterceptor.class.getSimpleName() + " DownloadeResponseBody "
                            + " bytesWritten:" + bytesWritten + " " + " contentLength:" + contentLength);
                    requestTag.getDownloadListener().onProgress(bytesWritten, contentLength);
                };
                // The wrapped body throws on its first read when the response length is -1.
                newResponse = originalResponse.newBuilder().body(new DownloadResponseBody(originalResponse.body(), progressListener)).build();
            }
            
            return newResponse;
        }
        
        return chain.proceed(request);
    }
}

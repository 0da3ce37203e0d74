/*
 * Logs each request and response passing through the OkHttp chain as one text block, and can
 * report timing for text responses to a NetLogCallback. intercept lets the request proceed first,
 * then fills a NetLogParam builder through logBody for the request and logForResponse for the
 * response, and logs the result at debug level. An IOException is logged at error level and thrown
 * again. Because logForResponse may consume a text body, it returns a rebuilt response, which
 * intercept passes on in place of the original.
 */
package com.q1.common.net.okhttp.interceptor;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import com.q1.common.util.CommLogUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LoggerInterceptor implements Interceptor {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * This prefix is put before each log block; the no-argument constructor uses an empty one.
     */
    private final String tag;
    /**
     * When false, the response code, body and callback are all skipped, and only elapsed time and
     * message are logged.
     */
    private final boolean showResponse;
    
    /**
     * Optional; when null, no timing report is sent.
     */
    private NetLogCallback callback;
    
    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }
    
    public LoggerInterceptor() {
        this("", true);
    }
    
    public LoggerInterceptor(String tag) {
        this(tag, true);
    }
    
    
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LoggerInterceptor setCallback(NetLogCallback callback) {
        this.callback = callback;
        return this;
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        NetLogParam.NetLogParamBuilder builder = NetLogParam.NetLogParamBuilder.aNetLogParam();
        // Taken before proceed, so tookMs spans the whole downstream call.
        long startMs = System.currentTimeMillis();
        Response response = null;
        IOException ioException = null;
        try {
            response = chain.proceed(request);
            request = chain.request();
            logBody(request, builder);
            // The returned response must be passed on, because a text body has been read and
            // replaced by a copy.
            response = logForResponse(response, startMs, builder);
            CommLogUtils.d(tag + "------------------------------------------------------------------------\n"
                    + builder.build().toString() + "\n"
                    + "-------------------------------------------------------------------------");
        } catch (IOException e) {
            // An IOException from proceed and one from reading the response body during logging
            // both land here. The builder keeps whatever fields were filled before the throw.
            ioException = e;
        }
        if (ioException != null) {
            logBody(request, builder);
            // With a null response, this call records only the elapsed time.
            logForResponse(null, startMs, builder);
            builder.errorMsg(ioException.getMessage());
            CommLogUtils.e(tag + "------------------------------------------------------------------------\n"
                    + builder.build().toString() + "\n"
                    + "-------------------------------------------------------------------------");
            ioException.printStackTrace();
            // Rethrown so that the failure still reaches the caller after it has been logged.
            throw ioException;
        }
        return response;
        
    }
    
    /**
     * Records url and method for every request. For a request with a body, it also records the
     * full contents, decoded with the content type's charset or UTF-8 when none is given, plus the
     * media type when present. The whole body is copied into memory to be logged.
     */
    private void logBody(Request request, NetLogParam.NetLogParamBuilder builder) {
        Buffer requestBuffer = new Buffer();
        try {
            RequestBody requestBody = request.body();
            builder.url(request.url().toString());
            if (requestBody != null) {
                requestBody.writeTo(requestBuffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                    builder.mediaType(contentType.toString());
                }
                
                builder.requestParam(requestBuffer.readString(charset));
            }
            // Set after the body is handled, so an exception while writing the body leaves method
            // unset in the log.
            builder.method(request.method());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Records elapsed time, then for a non-null response its message and, when showResponse is
     * set, its code and any text body. A text body can be read only once, so it is read to a
     * string and put back as a new body in a rebuilt response. Other media types return the
     * response untouched, and a body with no media type gets a placeholder note.
     */
    private Response logForResponse(Response response, long startMs, NetLogParam.NetLogParamBuilder builder) throws IOException {
        try {
            long endMs = System.currentTimeMillis();
            builder.tookMs(endMs - startMs);
            if (response == null) {
                return null;
            }
            // The copy shares the original's body, so reading it here consumes the original too.
            Response clone = response.newBuilder().build();
            if (!TextUtils.isEmpty(clone.message())) {
                builder.respMsg(clone.message());
            }
            if (showResponse) {
                ResponseBody body = clone.body();
                if (body != null) {
                    // The code is logged only when a body exists; otherwise it shows 0.
                    builder.respCode(response.code());
                    MediaType mediaType = body.contentType();
                    if (mediaType != null) {
                        if (isText(mediaType)) {
                            String resp = body.string();
                            body = ResponseBody.create(mediaType, resp);
                            builder.respResult(resp);
                            // The callback fires only for text responses with showResponse set,
                            // never for binary or bodiless ones.
                            if (callback != null) {
                                callback.onLog(clone.request().url().toString(), startMs, System.currentTimeMillis(), clone.code());
                            }
                            return response.newBuilder().body(body).build();
                        }
                    } else {
                        builder.respResult("result: requestBody's content :  maybe [file part] , too large too print , ignored!");
                    }
                }
            }
        } catch (IOException e) {
            // A body that fails while it is read can't be handed on: the failure goes to the caller.
            throw e;
        } catch (Exception e) {
            // Any other failure while logging is recorded here and the response is returned as received.
            builder.errorMsg("logForResponse print error msg = " + e.getMessage());
        }
        
        return response;
    }
    
    
    /**
     * Returns true when the top-level type is text, or when the subtype is json, xml, html or
     * webviewhtml. For example, application/json; charset=utf-8 passes, while
     * application/octet-stream and application/vnd.api+json do not.
     */
    private boolean isText(MediaType mediaType) {
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().equals("json") ||
                    mediaType.subtype().equals("xml") ||
                    mediaType.subtype().equals("html") ||
                    mediaType.subtype().equals("webviewhtml")) {
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * Record of one request and response exchange, filled through its builder and printed as one
     * multi-line block.
     */
    private static final class NetLogParam {
        private String url;
        private String mediaType;
        private String method;
        private String requestParam;
        private String respResult;
        private String respMsg;
        private int respCode;
        private long tookMs;
        private String errorMsg;
        
        
        @Override
        public String toString() {
            // requestParam and respCode print without quotes; unset strings show as null and unset
            // numbers as 0.
            return "NetLogParam{" +
                    "\nurl='" + url + '\'' +
                    "\n, mediaType='" + mediaType + '\'' +
                    "\n, method='" + method + '\'' +
                    "\n, requestParam=" + requestParam +
                    "\n, respResult='" + respResult + '\'' +
                    "\n, respMsg='" + respMsg + '\'' +
                    "\n, respCode=" + respCode +
                    "\n, tookMs=" + tookMs +
                    "\n, errorMsg='" + errorMsg + '\'' +
                    "\n}";
        }
        
        
        /**
         * Fields left unset stay null or 0 in the built record. Each setter overwrites, so a later
         * call, such as errorMsg after a failure, replaces any earlier value.
         */
        public static final class NetLogParamBuilder {
            private String url;
            private String mediaType;
            private String method;
            private String requestParam;
            private String respResult;
            private String respMsg;
            private int respCode;
            private long tookMs;
            private String errorMsg;
            
            private NetLogParamBuilder() {
            }
            
            public static NetLogParamBuilder aNetLogParam() {
                return new NetLogParamBuilder();
            }
            
            public NetLogParamBuilder url(String url) {
                this.url = url;
                return this;
            }
            
            public NetLogParamBuilder mediaType(String mediaType) {
                this.mediaType = mediaType;
                return this;
            }
            
            public NetLogParamBuilder method(String method) {
                this.method = method;
                return this;
            }
            
            public NetLogParamBuilder requestParam(String requestParam) {
                this.requestParam = requestParam;
                return this;
            }
            
            public NetLogParamBuilder respResult(String respResult) {
                this.respResult = respResult;
                return this;
            }
            
            public NetLogParamBuilder respMsg(String respMsg) {
                this.respMsg = respMsg;
                return this;
            }
            
            public NetLogParamBuilder respCode(int respCode) {
                this.respCode = respCode;
                return this;
            }
            
            public NetLogParamBuilder tookMs(long tookMs) {
                this.tookMs = tookMs;
                return this;
            }
            
            public NetLogParamBuilder errorMsg(String errorMsg) {
                this.errorMsg = errorMsg;
                return this;
            }
            
            public NetLogParam build() {
                NetLogParam netLogParam = new NetLogParam();
                netLogParam.tookMs = this.tookMs;
                netLogParam.mediaType = this.mediaType;
                netLogParam.errorMsg = this.errorMsg;
                netLogParam.respMsg = this.respMsg;
                netLogParam.method = this.method;
                netLogParam.respResult = this.respResult;
                netLogParam.url = this.url;
                netLogParam.respCode = this.respCode;
                netLogParam.requestParam = this.requestParam;
                return netLogParam;
            }
        }
    }
    
    /**
     * Receives the url, the start and end times in System.currentTimeMillis milliseconds, and the
     * status code for each logged text response.
     */
    public interface NetLogCallback {
        void onLog(String url, long startMs, long endMs, int respCode);
    }
}

/*
 * Static logging facade for the SDK. Before init, each message goes to CommLogUtils; after init it
 * goes to an ILog chosen by whether Q1Sdk uses APM. It also formats HTTP request and response
 * details. For responses it sends a q1_request_info tracking event, whose on/off flag is read once
 * from SpUtils and then cached.
 */
package com.q1.sdk.abroad.util;

import android.util.Log;

import com.q1.common.util.CommLogUtils;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.http.HttpResp;
import com.q1.sdk.abroad.log.ApmLog;
import com.q1.sdk.abroad.log.ILog;
import com.q1.sdk.abroad.log.LoggerImpl;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {

    private static final String TAG = "Q1SDK";
    /**
     * Null until init runs; each level method checks it and falls back to CommLogUtils.
     */
    private static ILog sILog;
    /**
     * -1001 marks the flag as not yet read. The first reporterRequestInfo call replaces it with
     * the stored value, defaulting to 1, and later calls reuse that value without reading SpUtils
     * again.
     */
    private static int enableReporterRequest = -1001;

    public static void init(int minLevel, String filePath){
        Log.d(TAG, "Q1LogUtils init level: " + minLevel + ", cacheFilePath : " + filePath);
        // minLevel and filePath are passed only to LoggerImpl, in the else branch.
        if (Q1Sdk.sharedInstance().isUsingApm()){
            sILog = new ApmLog();
        } else {
            sILog = new LoggerImpl();

            ((LoggerImpl)sILog).init(minLevel, filePath);
        }
    }

    public static void e(Object logInfo){
        if (sILog == null){
            // Concatenating with "" turns the object into a string, and null becomes "null".
            CommLogUtils.e(logInfo + "");
            return;
        }
        sILog.e(logInfo);
    }

    public static void w(Object logInfo){
        if (sILog == null){
            CommLogUtils.w(logInfo + "");
            return;
        }
        sILog.w(logInfo);
    }

    public static void d(Object logInfo){
        if (sILog == null){
            CommLogUtils.d(logInfo + "");
            return;
        }
        sILog.d(logInfo);
    }

    public static void i(Object logInfo){
        if (sILog == null){
            CommLogUtils.i(logInfo + "");
            return;
        }
        sILog.i(logInfo);
    }

    /**
     * 输出 Http前 request 日志
     * @param resp resp
     */
    public static void d(HttpResp resp) {
        // Writes six separate debug lines between separators, with params serialised as JSON by
        // Gson; resp must be non-null.
        d("====================================================================");
        d("url: " + resp.getRealUrl());
        d("params: " + GsonUtils.toJson(resp.getParams()));
        d("method: " + resp.getMethod());
        d("body: " + resp.getBody());
        d("====================================================================");
    }

    /**
     * 输出 HTTP request/response 完整日志
     * @param retryTimes 剩余重试次数
     * @param resp resp
     * @param startTime 开始时间
     */
    public static void logHttpResp(int retryTimes, HttpResp resp, long startTime) {
        String url = resp.getRealUrl();
        String method = resp.getMethod();
        String params = GsonUtils.toJson(resp.getParams());
        String response = resp.getBody();
        int responseCode = resp.getResponseCode();

        long endTime = System.currentTimeMillis();

        // retryTimes counts the retries still left, so 3 - retryTimes is how many were used. For
        // example, 3 left gives 0 and 1 left gives 2.
        String retryTimesString = "retryTimes: " + (3 - retryTimes) + "\n";
        long costTime = endTime - startTime;
        String costTimeString = "cost: " + costTime + " ms";

        // 完整输出
        LogUtils.d("url: " + url + "\n" +
                "method: " + method + "\n" +
                "params: " + params + "\n" +
                "response: " + response + "\n" +
                "responseCode: " + responseCode + "\n" +
                retryTimesString +
                costTimeString);

        // The tracking event is sent only from logHttpResp, not from d(HttpResp) or logReportResp.
        reporterRequestInfo(retryTimes, resp, startTime, costTime);
    }

    /**
     * These two-argument overloads prefix the message with "tag -> " and then use the
     * single-argument level method.
     */
    public static void i(String tag, String str) {
        i(tag + " -> " + str);
    }

    public static void d(String tag, String str) {
        d(tag + " -> " + str);
    }

    public static void w(String tag, String str) {
        w(tag + " -> " + str);
    }

    public static void e(String tag, String str) {
        e(tag + " -> " + str);
    }

    private static void reporterRequestInfo(int retryTimes, HttpResp resp, long startTime, long costTime) {
        if (enableReporterRequest == -1001) {
            enableReporterRequest = SpUtils.getInt("enableReporterRequest", 1);
        }
        // A null resp skips reporting, and any stored value other than 1 disables it.
        if (enableReporterRequest == 1 && resp != null) {
            Map<String, Object> params = new HashMap<>();
            try {
                String apiName = "";
                // The api name comes from getUrl, while the logged url above comes from
                // getRealUrl.
                String url = resp.getUrl();
                int slashIndex = url.lastIndexOf("/");
                // Takes the text after the last slash: "a/b/login" gives "login". "a/b/" has
                // nothing after its slash, so the whole URL is used. With no slash, the index is
                // -1 and substring(0) again gives the whole URL. An empty URL gives "".
                if (slashIndex + 1 < url.length()) {
                    apiName = url.substring(url.lastIndexOf("/") + 1);
                } else {
                    apiName = url;
                }
                params.put("eventCore", 2);
                // Builds a query-style string, for example
                // api=login&statusCode=200&requestTime=<start ms>&cost=35ms&retryCount=1.
                params.put("extParams", "api=" + apiName + "&statusCode=" + resp.getResponseCode() + "&requestTime=" + startTime
                        + "&cost=" + costTime + "ms&" + "retryCount=" + (3 - retryTimes));
                ReportHelper.track("q1_request_info", params);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输出上报日志
     * @param startTime 开始时间
     * @param resp resp
     */
    public static void logReportResp(long startTime, HttpResp resp) {
        StringBuilder sb = new StringBuilder();
        sb.append("url: ").append(resp.getRealUrl()).append("\n");
        sb.append("params: ").append(GsonUtils.toJson(resp.getParams())).append("\n");
        sb.append("response: ").append(resp.getBody()).append("\n");
        try {
            // The success text is chosen only when the body parses and its code equals 1. A body
            // that fails to parse, or parses to null so getCode throws, goes to the catch, which
            // appends the HTTP response code to the failure text.
            String result = GsonUtils.toBean(resp.getBody(), BaseRespEntity.class).getCode() ==
                    1 ? "上报成功" : "上报失败";
            sb.append("result: ").append(result).append("\n");
        } catch (Exception e) {
            sb.append("result: 上报失败，" + resp.getResponseCode() + "\n");
        }

        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        sb.append("cost: " + costTime + " ms");
        // The StringBuilder is passed as an Object and turned into text through string
        // concatenation inside d.
        LogUtils.d(sb);
    }
}

/*
 * Performs blocking HTTP and HTTPS requests with HttpURLConnection and wraps each outcome in an
 * HttpResp instead of throwing. POST sends the parameter map as a JSON body; GET encodes it into
 * the query string. Both read a 2xx response from the input stream, gunzipping it when the server
 * declares gzip, and any other status from the error stream, joining lines without separators.
 * Streams are closed quietly in finally blocks; connect sets the method, timeouts and, for POST,
 * the request headers.
 */
package com.q1.sdk.abroad.http;

import com.q1.sdk.abroad.constants.TimeConstants;
import com.q1.sdk.abroad.util.ObjectUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpExecutor {

    public static HttpResp doPost(String url, Map<String, Object> params) {
        String toReturn;
        int code;
        StringBuilder result = new StringBuilder();
        OutputStreamWriter out = null;
        BufferedReader in = null;
        try {
            HttpURLConnection conn = connect(url, false);

            out = new OutputStreamWriter(conn.getOutputStream());

            // JSONObject turns the map into a JSON object string, so {a=1} is sent as {"a":1}.
            String jsonString = new JSONObject(params).toString();
            out.write(jsonString);

            out.flush();
            code = conn.getResponseCode();
            // Integer division groups statuses by hundred: 204 gives 2 and reads the body, 404
            // gives 4 and reads the error stream.
            if (code / 100 == 2) {
                if (gzip(conn)) {
                    in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream())));
                } else {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            String line = null;
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            toReturn = result.toString();
        } catch (Exception ex) {
            // Any failure, including connect or write errors, yields code -10 and the exception
            // message appended after whatever body text was already read.
            ex.printStackTrace();
            result.append(ex.getMessage());
            toReturn = result.toString();
            code = -10;
        } finally {
            ObjectUtils.closeQuietly(out);
            ObjectUtils.closeQuietly(in);
        }
        // The same url is passed as both the requested and the real address, since POST adds
        // nothing to it.
        return new HttpResp(code, toReturn, params, url, url, "post");
    }
    public static HttpResp doGet(String url, Map<String, Object> params) {
        String toReturn;
        // Stays -1 if an exception happens before the status is read; a later failure keeps the
        // real status with the message as body.
        int code = -1;
        String realurl = url;
        StringBuilder result = new StringBuilder();
        BufferedReader in = null;
        try {
            // realurl keeps the original url until encoding succeeds, so HttpResp still gets an
            // address if it fails.
            realurl = realGetUrl(url, params);
            HttpURLConnection conn = connect(realurl, true);
            code = conn.getResponseCode();
            if (code / 100 == 2) {
                if (gzip(conn)) {
                    in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream())));
                } else {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            String line = null;
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            toReturn = result.toString();
        } catch (Exception ex) {
            result.append(ex.getMessage());
            toReturn = result.toString();
        } finally {
            ObjectUtils.closeQuietly(in);
        }
        return new HttpResp(code, toReturn, params, url, realurl, "get");
    }

    private static boolean gzip(HttpURLConnection conn) {
        String contentEncoding = conn.getContentEncoding();
        return "gzip".equalsIgnoreCase(contentEncoding);
    }

    /**
     * Keys and values are appended URL-encoded (UTF-8). Null values are skipped. Example: "a" with
     * {x=1 2, y=null} gives "a?x=1+2".
     */
    private static String realGetUrl(String url, Map<String, Object> params) throws IOException {
        if (!url.endsWith("?")) {
            url += "?";
        }
        StringBuilder realGetUrl = new StringBuilder(url);
        if (null != params && !params.isEmpty()) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (null != value) {
                    realGetUrl.append(URLEncoder.encode(key, "UTF-8"));
                    realGetUrl.append("=");
                    realGetUrl.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    realGetUrl.append("&");
                }
            }
        }
        // Drops the trailing & after the last pair, or the ? itself when nothing was appended, so
        // "a" with an empty map gives "a".
        realGetUrl.deleteCharAt(realGetUrl.length() - 1);
        return realGetUrl.toString();
    }

    private static HttpURLConnection connect(String url, boolean get) throws IOException {
        HttpURLConnection conn = null;
        // Any url not starting with lowercase https goes down the plain branch.
        if (isPlainHttp(url)) {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } else {
            conn = (HttpsURLConnection) new URL(url).openConnection();
        }
        if (get) {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TimeConstants.ONE_MINUTE);
            // Read timeout is 10000 ms for both methods, while the connect timeout comes from
            // TimeConstants.ONE_MINUTE.
            conn.setReadTimeout(10000);
        } else {
            // 设置连接方式：post
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TimeConstants.ONE_MINUTE);
            conn.setReadTimeout(10000);
            // 如果需要向网络链接乳沟那个输出数据，一定要设置setDoOutput=true
            conn.setDoOutput(true);
            // 需要读取internet资源时，要设置setDoInput=true，如果只需要向internet写数据时间以“0”，默认值为true
            conn.setDoInput(true);
            // post请求缓存设置为false
            conn.setUseCaches(false);
            // Only POST advertises gzip; GET responses are still gunzipped by gzip() if the server
            // sends Content-Encoding gzip.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
        }
        return conn;
    }

    private static boolean isPlainHttp(String url) {
        return !url.startsWith("https");
    }

}

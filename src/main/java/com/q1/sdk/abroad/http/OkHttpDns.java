/*
 * Resolves host names for OkHttp. It tries the system resolver first and, only when that throws
 * UnknownHostException, makes a blocking HTTPS query to Google's public DNS JSON API. The start
 * and any failure of that fallback are reported as tracking events. The fallback takes the data
 * field of the last Answer record and resolves that string again with InetAddress. If the fallback
 * yields no address string, lookup returns an empty list.
 */
package com.q1.sdk.abroad.http;

import android.text.TextUtils;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.util.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * okhttp 使用 google dns 接口获取 ip
 */
public class OkHttpDns implements Dns {

    public static final String TAG = "OkHttpDns";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        LogUtils.i(TAG, "lookup(), hostname:" + hostname);

        List<InetAddress> inetAddresses = null;
        try {
            inetAddresses = Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Dns.SYSTEM reports failure by throwing, so a null list here means the system lookup
        // failed.
        if (inetAddresses == null) {
            reportGoogleDnsStart(hostname);
            String googleDnsIp = getIpByGoogleDns(hostname);

            if (!TextUtils.isEmpty(googleDnsIp)) {
                // For an IP literal, getAllByName parses the string without another DNS query.
                inetAddresses = Arrays.asList(InetAddress.getAllByName(googleDnsIp));
                LogUtils.i(TAG, "inetAddresses:" + inetAddresses);
            }

            if (inetAddresses == null) {
                // An empty list is returned instead of an UnknownHostException.
                return new ArrayList<>();
            }

        }

        return inetAddresses;
    }

    private String getIpByGoogleDns(String hostname) {
        // type=A asks only for IPv4 records, so a host that has only IPv6 addresses gets no
        // fallback address.
        String requestUrl = "https://dns.google/resolve?name=" + hostname + "&type=A";

        LogUtils.i(TAG, "getIpByGoogleDns(), url: " + requestUrl);

        // A fresh client with OkHttp's default resolver is used, so resolving the query host does
        // not recurse into this lookup.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(requestUrl).build();
        Response response = null;

        String ip = "";
        String failReason = "";
        try {
            response = client.newCall(request).execute();

            // A non-200 reply leaves both ip and failReason empty, so the fail event then carries
            // an empty reason.
            if (response.code() == 200) {
                String body = response.body().string();
                LogUtils.d(TAG, "getIpByGoogleDns(), result: " + body);
                JSONObject result = new JSONObject(body);
                JSONArray answer = result.optJSONArray("Answer");
                if (answer != null && answer.length() > 0) {
                    // Only the last Answer entry is used; when there are several records, the
                    // earlier ones are ignored.
                    JSONObject lastObj = answer.getJSONObject(answer.length() - 1);
                    ip = lastObj.optString("data");
                } else {
                    failReason = "response data Answer == null";
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // getCause prefers the message of the wrapped cause over the exception's own message.
            failReason = getCause(e);
            LogUtils.w(TAG, "IOException: " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            failReason = getCause(e);
            LogUtils.w(TAG, "JSONException: " + e.getMessage());
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        LogUtils.d(TAG, "getIpByGoogleDns ip: " + ip);
        // The fail event fires for any empty result: an exception, a non-200 reply, a missing
        // Answer, or a last record without data.
        if (TextUtils.isEmpty(ip)) {
            reportGoogleDnsFail(hostname, failReason);
        }
        return ip;
    }

    private void reportGoogleDnsFail(String hostname, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("host_name", hostname);
        params.put("fail_reason", reason);
        ReportHelper.track("google_dns_parse_fail", params);
    }

    private void reportGoogleDnsStart(String hostname) {
        Map<String, Object> params = new HashMap<>();
        params.put("host_name", hostname);
        ReportHelper.track("start_google_dns_parse", params);
    }

    private String getCause(Exception e) {
        if (e == null) {
            return "";
        }
        if (e.getCause() != null) {
            return e.getCause().getMessage();
        }
        return e.getMessage();
    }
}

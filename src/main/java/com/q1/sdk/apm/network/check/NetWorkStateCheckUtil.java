/*
 * Static helpers that resolve a url or host to an ip and start background network checks. Each
 * check entry point first consults a remote switch stored in ReportDataManager, then
 * ExecConditionsChecker for the given target. Only then does it queue a NetWorkCheckTask on the
 * shared FixedThreadPool, so probing and DNS work run off the caller's thread.
 */
package com.q1.sdk.apm.network.check;

import android.text.TextUtils;

import com.q1.sdk.apm.config.ConfigBean;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.Exceptions;
import com.q1.sdk.apm.utils.FixedThreadPool;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 判断一个url或ip或域名能否联通
 */
public class NetWorkStateCheckUtil {
    public final static String TAG = "Q1SDK_NET_CHECK";

    /**
     * Parses the url, then resolves its host through getIpByHost; a malformed url is logged and
     * gives "".
     */
    public static String getServerIpByUrl(String url) {
        LogUtils.i(TAG, "url: " + url);
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
            return getIpByHost(parsedUrl.getHost());
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, "NetWorkStateCheckUtil, getServerIpByUrl(), MalformedURLException, " + Exceptions.cause(e));
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the textual form of the address InetAddress resolves and blocks the calling thread
     * while doing so. An unknown host gives "". Per InetAddress, a null or empty name yields the
     * loopback address, not "".
     */
    public static String getIpByHost(String hostName) {
        String hostAddress = "";
        try {
            hostAddress = InetAddress.getByName(hostName).getHostAddress();
            LogUtils.i(TAG, "hostAddress: " + hostAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "getIpByHost(), UnknownHostException: " + Exceptions.cause(e));
        }
        return hostAddress;
    }

    /**
     * 解析出 域名 如：www.google.com
     */
    public static String getHostByUrl(String url) {
        // Returns only the url's host part, without scheme, port or path; a malformed url gives
        // "".
        LogUtils.i(TAG, "url: " + url);
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            LogUtils.i(TAG, "host: " + host);
            return host;
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, "NetWorkStateCheckUtil, getServerIpByUrl(), MalformedURLException, " + Exceptions.cause(e));
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 返回true说明打开该功能，否则关闭
     */
    public static boolean isNetCheckEnable() {

        // A missing or empty switch counts as enabled. Otherwise only a value whose string form is
        // "1" enables, so an Integer 1 enables while "0" or "true" disable.
        Object netCheckSwitch = ReportDataManager.getInstance().getData(ConfigBean.CustomParams.NetCheckSwitch);

        LogUtils.i(TAG, "isNetCheckEnable(), netCheckSwitch: " + netCheckSwitch);
        if (netCheckSwitch == null || TextUtils.isEmpty(netCheckSwitch.toString())) {
            return true;
        }
        if ("1".equals(String.valueOf(netCheckSwitch))) {
            return true;
        }
        return false;
    }

    public static void checkNetWorkByUrl(String url) {
        if (!isNetCheckEnable()) {
            LogUtils.w(TAG, "checkNetWorkByUrl(), 后台配置开关没有打开, url: " + url);
            return;
        }
        if (!ExecConditionsChecker.isNetCheckExecutable(url)) {
            LogUtils.w(TAG, "checkNetWorkByUrl(), 不满足执行条件, url: " + url);
            return;
        }
        // Passing empty ip and host makes the task resolve both from the url inside run().
        NetWorkCheckTask netWorkCheckTask = new NetWorkCheckTask("", "", url);
        FixedThreadPool.getInstance().execute(netWorkCheckTask);
    }

    /**
     * A port of 0 passed here still becomes 80 inside the task.
     */
    public static void checkNetWorkByIp(String ip, int port) {
        if (!isNetCheckEnable()) {
            LogUtils.w(TAG, "checkNetWorkByIp(), 后台配置开关没有打开, ip: " + ip);
            return;
        }
        if (!ExecConditionsChecker.isNetCheckExecutable(ip)) {
            LogUtils.w(TAG, "checkNetWorkByIp(), 不满足执行条件, ip: " + ip);
            return;
        }
        NetWorkCheckTask netWorkCheckTask = new NetWorkCheckTask(ip);
        netWorkCheckTask.setPort(port);
        FixedThreadPool.getInstance().execute(netWorkCheckTask);
    }

    public static void checkNetWorkByIp(String ip) {
        // Defaults to port 80 for callers that give only an ip.
        checkNetWorkByIp(ip, 80);
    }

}

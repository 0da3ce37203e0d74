/*
 * Sends a GET with appId, q1sdkVer and os, and parses the answer into RemoteConfigRsp on the HTTP
 * thread. Every failure ends in a BcReporterHelper.getCfgFail call with a reason text. This covers
 * network errors, a bad URL, non-200 codes, unparsable bodies, succeed false and a missing result.
 * Success saves the body, applies the result through GlobalConfig.setConfigBean and reports
 * getCfgSuc with the raw body.
 */
package com.q1.sdk.apm.fileserver;


import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.config.RemoteConfigRsp;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.Exceptions;
import com.q1.sdk.apm.utils.MmkvUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the APM config ("apm/config" on the host of the log-upload commands). A good answer (a RemoteConfigRsp
 * with succeed and a result) is kept in MMKV "config_data", which the next start applies first, and applied now.
 */
public class GetRemoteConfigAPI {
    private static final String TAG = "Q1SDK_APM_Cfg";
    private static final String PATH_CONFIG = "apm/config";

    public void getRemoteConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", MetaUtils.appId());
        Object version = Properties.getParam("q1sdkVer");
        // A missing SDK version is sent as an empty value.
        params.put("q1sdkVer", version == null ? "" : version);
        params.put("os", "android");
        // The host is the one routed for QueryLogUploadTask, with the config path appended.
        String url = Router.getHost(Router.Cmd.QueryLogUploadTask) + PATH_CONFIG;
        try {
            OkHttpUtils.get().url(url).params(params).build().call().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // report false keeps this warning out of the log reports. The failure is
                    // reported through getCfgFail instead.
                    LogUtils.w(TAG, "getRemoteConfig() failed, " + Exceptions.cause(e), false);
                    BcReporterHelper.getCfgFail(Exceptions.cause(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body() != null ? response.body().string() : "";
                    RemoteConfigRsp rsp = null;
                    try {
                        // Gson errors are caught and leave rsp null, so a malformed body takes the
                        // same path as a non-200 code.
                        rsp = response.code() == 200 ? GsonUtils.toBean(body, RemoteConfigRsp.class) : null;
                    } catch (Exception e) {
                        LogUtils.w(TAG, "getRemoteConfig(), " + Exceptions.cause(e), false);
                    }
                    if (rsp == null || !rsp.succeed || rsp.result == null) {
                        // The reason is the HTTP code followed by the raw body, for example "500
                        // <body>".
                        BcReporterHelper.getCfgFail(response.code() + " " + body);
                        return;
                    }
                    // The whole raw answer is saved before it is applied, so the next start parses
                    // the same JSON.
                    MmkvUtils.getInstance().put("config_data", body);
                    GlobalConfig.setConfigBean(rsp.result);
                    LogUtils.i(TAG, "getRemoteConfig(), " + rsp.result);
                    BcReporterHelper.getCfgSuc(body);
                }
            });
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "getRemoteConfig(), url: " + url + ", " + Exceptions.cause(e), false);
            BcReporterHelper.getCfgFail("url: " + url + ", " + Exceptions.cause(e));
        }
    }
}

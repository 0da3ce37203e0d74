/*
 * Holds the process-wide ConfigBean in a static field and applies it to the logging levels, block
 * detector, crash listener, report blacklists and shared base data. Before any bean has been set,
 * getConfigBean rebuilds one on each call from the JSON cached under "config_data", or from the
 * built-in defaults when that cache is empty. setConfigBean is where a config takes effect: it
 * stores the bean and then pushes each value into its module.
 */
package com.q1.sdk.apm.config;

import android.text.TextUtils;
import android.util.Log;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.block.BlockChecker;
import com.q1.sdk.apm.block.BlockListener;
import com.q1.sdk.apm.crash.JavaCrashListener;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.EventListManager;
import com.q1.sdk.apm.report.PropertiesManager;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.MmkvUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {

    private static final String TAG = "GlobalConfig";
    private static ConfigBean configBean;

    /**
     * The fallback is returned but not stored in configBean, so every call made before
     * setConfigBean reads the cache again and returns a new object.
     */
    public static ConfigBean getConfigBean() {
        if (configBean == null) {
            return localDefaultConfig();
        }
        return configBean;
    }


    /**
     * A null config is ignored, and the previously applied config stays in place.
     */
    public static void setConfigBean(ConfigBean config) {
        if (config == null) {
            return;
        }
        configBean = config;
        LogUtils.setLogOpen(config.isOpenLog());
        LogUtils.setFileLogLevel(config.logLevel);
        LogUtils.setConsoleLogLevel(config.logcatLevel);
        LogUtils.setReportLogLevel(config.reportLevel);
        // The cap changes the caller's bean in place, so later reads of blockedFps see the clamped
        // value.
        if (config.blockedFps > 5) {
            config.blockedFps = 5;
        }
        BlockChecker.BlockCheckConfig.setPeriod(config.blockedIntervalValue);
        // Frames to check per period = interval in seconds × fps, truncated. The defaults give
        // 2500 / 1000 × 4 = 10. A remote fps of 9 is first capped to 5, giving 12.5, which
        // truncates to 12.
        int frameCount = (int) ((config.blockedIntervalValue / 1000f) * config.blockedFps);
        Log.d(TAG, "获取到配置：" + "frameCount = " + frameCount
                + ", blockedIntervalValue: " + config.blockedIntervalValue
                + ", blockedFps: " + config.blockedFps);
        BlockChecker.BlockCheckConfig.setFrameCount(frameCount);
        // Monitoring is only ever started here. A later config with openBlocked false does not
        // stop a listener that is already running.
        if (config.openBlocked) {
            BlockListener.start();
        }
        if (config.openCrash) {
            JavaCrashListener.init();
        }
        // Entries are appended to the managers' blacklists and never cleared here, so calling
        // setConfigBean again adds to the earlier lists.
        if (config.reportBlackList != null) {
            for (int j = 0; j < config.reportBlackList.size(); j++) {
                String reportBlackInfo = config.reportBlackList.get(j);
                EventListManager.getInstance().addToBlackList(reportBlackInfo);
            }
        }
        if (config.paramsBlackList != null) {
            for (int j = 0; j < config.paramsBlackList.size(); j++) {
                String paramsBlackInfo = config.paramsBlackList.get(j);
                PropertiesManager.getInstance().addToBlackList(paramsBlackInfo);
            }
        }
        // customParams must be a JSON array of objects with "Key" and "Value". Each pair goes into
        // the report base data and is also persisted in MMKV. optString yields "" for a missing
        // member. A parse error stops the loop, but pairs stored before the bad element stay. The
        // empty string used by defaultConfig does not parse and ends in the catch.
        try {
            if (config.customParams != null) {
                JSONArray list = new JSONArray(config.customParams);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    String key = jsonObject.optString("Key");
                    String value = jsonObject.optString("Value");
                    ReportDataManager.getInstance().putBaseData(key, value);
                    MmkvUtils.getInstance().put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same "config_data" cache entry that Q1ApmSDK.loadCachedConfig reads. A non-empty
     * value is parsed as a whole RemoteConfigRsp, and only its result bean is returned.
     */
    public static ConfigBean localDefaultConfig(){
        String cached = MmkvUtils.getInstance().getString("config_data", "");
        ConfigBean result;
        if (TextUtils.isEmpty(cached)){
            result = defaultConfig();
        } else {
            RemoteConfigRsp rsp = GsonUtils.toBean(cached, RemoteConfigRsp.class);
            result =  rsp.result;
        }
        return result;
    }

    /**
     * 默认配置
     */
    private static ConfigBean defaultConfig() {
        // Defaults for first start: file log level 0, console level 1, report level 5. Crash and
        // block monitoring are on, sampling is 4 fps every 2500 ms, and all lists are empty.
        ConfigBean configBean = new ConfigBean();
        configBean.logLevel = 0;
        configBean.setOpenLog(true);
        configBean.logcatLevel = 1;
        configBean.reportLevel = 5;
        configBean.logKey = "YOUR_LOG_KEY";
        configBean.logValidity = 5;
        configBean.logUpLoading = 0;
        configBean.logUpLoadingUrl = "";
        configBean.openCrash = true;
        configBean.openBlocked = true;
        configBean.blockedFps = 4;
        configBean.blockedIntervalValue = 2500;
        configBean.reportBlackList = new ArrayList<>();
        configBean.paramsBlackList = new ArrayList<>();
        configBean.reportParams = new ArrayList<>();
        configBean.reportEvent = new ArrayList<>();
        configBean.customParams = "";
        return configBean;
    }
}

/*
 * Sends events to the ThinkingData analytics SDK when that SDK is on the classpath. init() must
 * run first to build the shared SDK instance from meta values. trackEvent then drops black-listed
 * events, adds configured fields, strips black-listed properties and tracks the rest. When init
 * left the instance unset, it tracks nothing.
 */
package com.q1.sdk.apm.report;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.config.ConfigBean;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TD上报
 */
public class RealThinkingReporter {

    public static final String TAG = "Q1SDK_APM_ReportTh";

    /**
     * Static, so it is shared by all RealThinkingReporter objects; it stays null if init() was
     * never called or the SDK classes are absent.
     */
    private static ThinkingAnalyticsSDK mThinkingAnalyticsSDK;

    public static void init() {
        //判断先关TD类是否存在，不存在直接返回，不能进行初始化，会报NoClassDefFoundError
        try {
            Class.forName("cn.thinkingdata.android.TDConfig");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Returning here leaves mThinkingAnalyticsSDK null, so later trackEvent calls still
            // filter and log but track nothing.
            return;
        }

        String appId = MetaUtils.thinkingAppId();
        String serverUrl = MetaUtils.thinkingServerUrl();
        TDConfig config = TDConfig.getInstance(Q1InitProvider.context, appId, serverUrl);
        // Debug APKs switch the SDK into its DEBUG mode; other builds keep the config's default
        // mode.
        if (Q1InitProvider.isApkInDebug()) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
        }
        mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
    }

    /**
     * flatProperties is changed in place: configured fields are added and black-listed keys
     * removed, so the caller's object shows the final result.
     */
    public void trackEvent(String eventName, JSONObject flatProperties) {
        try {
            //黑名单事件处理, 无效数据直接return
            if (null != eventName && EventListManager.getInstance().inBlackList(eventName)) {
                LogUtils.d(TAG, "事件处在黑名单, Action = " + eventName);
                return;
            }
            List<ConfigBean.ReportEventDTO> list = GlobalConfig.getConfigBean().reportEvent;

            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    ConfigBean.ReportEventDTO dto = list.get(i);
                    if (eventName.equals(list.get(i).eventName)) {
                        if (dto.fieldList != null) {
                            for (int f = 0; f < dto.fieldList.size(); f++) {
                                String key = dto.fieldList.get(f);
                                // Each configured field of a matching event is filled from
                                // Properties.getParam, overwriting any existing value. A
                                // JSONException from put ends the method without tracking.
                                flatProperties.put(key, Properties.getParam(key));
                            }
                        }
                    }

                }
            }

            for (String key : PropertiesManager.getInstance().getBlackProperties()) {
                if (flatProperties.opt(key) != null) {
                    flatProperties.remove(key);
                }
            }
            LogUtils.w(TAG, "数数上报数据：" + flatProperties, false);
            if (mThinkingAnalyticsSDK != null) {
                mThinkingAnalyticsSDK.track(eventName, flatProperties);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

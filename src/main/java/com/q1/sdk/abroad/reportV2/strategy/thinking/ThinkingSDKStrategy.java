/*
 * Supplies the THINKING_SDK target's dynamic properties, built on every call as a JSONObject. The
 * values come from manifest metadata, the package name, SDK version, environment, a uuid, local
 * time and the current role from GameDataManager. Construction and the rest of the behavior come
 * from ThinkingStrategy.
 */
package com.q1.sdk.abroad.reportV2.strategy.thinking;

import android.content.Context;

import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.report.InitConfig;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingSDKStrategy extends ThinkingStrategy {

    public ThinkingSDKStrategy(Context context, InitConfig config) {
        super(context, config);
    }

    @Override
    public ReportTarget getReportTarget() {
        return ReportTarget.THINKING_SDK;
    }

    @Override
    public JSONObject getDynamicProperties() {
        return getSdkDynamicProperties();
    }

    // SDK数数平台的动态公共属性
    private JSONObject getSdkDynamicProperties() {
        Map<String, Object> sdkProperties = new HashMap<>();

        sdkProperties.put("appId", MetaUtils.appId());              // 应用id
        sdkProperties.put("pid", MetaUtils.pid());

        sdkProperties.put("packageName",  Q1Sdk.sharedInstance().getContext().getPackageName()); // packagename
        sdkProperties.put("sdkVer", Q1Utils.getVersion());                  // sdkver

        // area_id is the SDK environment value offset by 100, so environment 2 gives 102.
        int areaId = Q1Sdk.sharedInstance().getEnvironment() + 100;
        sdkProperties.put("area_id", areaId);

        sdkProperties.put("uuid", Q1Utils.uuid());

        sdkProperties.put("localTime", TimeUtils.currentTime());
        // roleId is sent exactly as GameDataManager returns it, whereas ThinkingGameStrategy
        // parses the same value into a long role_id.
        sdkProperties.put("roleId", GameDataManager.getInstance().getRoleId());
        sdkProperties.put("roleName", GameDataManager.getInstance().getRoleName());
        sdkProperties.put("roleLevel", GameDataManager.getInstance().getRoleLevel());

        return new JSONObject(sdkProperties);
    }
}

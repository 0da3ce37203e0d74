/*
 * For requests with a BC_START or BC_USER target, adds public parameters to the request's params
 * map and SDK, device and user fields to its ext map. It then marks actions absent from
 * SDKActionList with fromGame set to 1, and other requests pass through untouched. Both maps are
 * changed in place on the original request, so later interceptors and the final send see the
 * additions. Every value is read afresh on each call from manifest metadata, device info, shared
 * preferences, GameDataManager, AccountUtils and ReportRepository.
 */
package com.q1.sdk.abroad.reportV2.interceptor.bc;

import android.os.Build;
import android.text.TextUtils;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.reportV2.constants.SDKActionList;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.repository.ReportRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.SpUtils;
import com.q1.sdk.abroad.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class BCPublicInterceptor implements ReportInterceptor {

    @Override
    public ReportResponse intercept(Chain chain) throws RuntimeException {
        ReportRequest originalRequest = chain.request();
        if (isBcReport(originalRequest)) {			// 如果是说明是上报BC、 那么就 需要上报公有参数
            // putAll overwrites any same-named key the caller already set, so a caller's own
            // "User" or "IP" entry is replaced by the value built here.
            originalRequest.getParamsMaps().putAll(getPublicProperties());
            originalRequest.getReportExtMaps().putAll(getExtProperties());
            // Events on the SDK's own action list do not get fromGame; any other action is treated
            // as coming from the game.
            if (!SDKActionList.contains(originalRequest.getAction())) {
                originalRequest.getParamsMaps().put("fromGame", "1");      // 如果是上报游戏内的上报的事件 都包含1
            }
        }

        return chain.proceed(originalRequest);
    }

    /**
     * Same test as in BCActionDispatchInterceptor: it returns true on the first BC target found
     * and false for an empty set.
     */
    private boolean isBcReport(ReportRequest request) {
        for (ReportTarget target : request.getReportTargets()) {   // 判断上报的目标平台(内容):遍历目标列表，并且 “是否存在” 存在BC目标平台, 存在即返回true
            if (target == ReportTarget.BC_START || target == ReportTarget.BC_USER) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上报到BC 需要的 ext 参数
     */
    private Map<String, Object> getExtProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("sdkver", Q1Utils.getVersion()); // SDK 版本
        properties.put("packageName", Q1Sdk.sharedInstance().getContext().getPackageName()); // 当前的包名：唯一标识一个应用程序
        properties.put("_androidid", Q1Utils.androidId());
        properties.put("userId", AccountUtils.getUserId()); // 用户id
        // start_time and the index below are both read from the ReportRepository service obtained
        // through ServiceFactory, not computed here.
        properties.put("start_time", ServiceFactory.obtain(ReportRepository.class).getStartTime());  // start 上报时间

        // 上报序号 index
        properties.put("index", ServiceFactory.obtain(ReportRepository.class).getIndex());
        properties.put("gaid", Q1SpUtils.getGoogleId());
        setCheckID(properties);
        return properties;
    }

    private void setCheckID(Map<String, Object> properties) {
        String checkID = SpUtils.getString("q1_checkid");
        // A missing or empty stored check id leaves the checkid key out entirely instead of
        // sending an empty value.
        if (TextUtils.isEmpty(checkID)) {
            return;
        }
        properties.put("checkid", checkID);
    }


	// 公有参数：
    private Map<String, Object> getPublicProperties() {
        Map<String, Object> publicProperties = new HashMap<>();

        publicProperties.put("APPID", MetaUtils.appId()); // 应用ID
        publicProperties.put("OS", "Android"); // 游戏当前操作系统
        publicProperties.put("MOD", Build.MODEL); // 当前设备的型号
        publicProperties.put("VER", Build.VERSION.RELEASE); // 当前的安卓版本
        publicProperties.put("UUID", Q1Utils.uuid());
        publicProperties.put("RADID", MetaUtils.radid()); // 渠道号
        publicProperties.put("RSID", MetaUtils.rsid()); // 推广id
        publicProperties.put("PID", MetaUtils.pid());
        // StartTime and LoginTime both take the timestamp at the moment this map is built, so each
        // request carries the current time in both.
        publicProperties.put("StartTime", TimeUtils.getNowTimeStamp()); // 启动时间

        publicProperties.put("MAC", Q1Utils.getLocalMac());

        publicProperties.put("Location", Q1Utils.location());
        publicProperties.put("ConnType", Q1Utils.connectionType()); // 网络连接类型
        // The same Q1Utils.androidId() value also goes into the ext map as _androidid.
        publicProperties.put("android_id", Q1Utils.androidId());
        publicProperties.put("ActorID", GameDataManager.getInstance().getRoleId()); // 角色id
        publicProperties.put("ServerID", GameDataManager.getInstance().getServerId()); // 服务器id
        publicProperties.put("ActorName", GameDataManager.getInstance().getRoleName()); // 角色名
        publicProperties.put("ActorLevel", GameDataManager.getInstance().getRoleLevel()); // 角色等级
        publicProperties.put("User", AccountUtils.getUserId()); // 用户id
        publicProperties.put("IP", Q1Utils.getIpAddress(true)); // 用户的ip 地址
        publicProperties.put("LoginTime", TimeUtils.getNowTimeStamp());

        return publicProperties;
    }
}

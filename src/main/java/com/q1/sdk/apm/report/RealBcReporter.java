/*
 * Sends start and login events to the business backend over HTTP and reports each outcome on the
 * message bus. The two public track methods each add an MD5 Sign, built from a different set of
 * fields, plus the current event tag. They then hand the map to reportAppData. That method returns
 * early for non-overseas builds and for black-listed actions. Otherwise it merges public and
 * configured properties into ExtInfo, strips black-listed keys and posts the map asynchronously.
 * The OkHttp callback publishes messages carrying the TASK_ID value or the sent data, through
 * sendReportSuccessMsg and sendReportFailMsg.
 */
package com.q1.sdk.apm.report;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.q1.common.util.DigestUtils;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.config.ConfigBean;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.network.CommonResult;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.utils.Q1BaseUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务后台上报
 */
public class RealBcReporter {
    private static final String TAG = "Q1SDK_APM_ReportBC";

    /**
     * Signs with sign(), which reads PID, APPID, OS, MOD, VER, MAC, UUID, RADID, RSID and
     * StartTime from attrs. The map is changed in place, so the caller's map also gains Sign and
     * eventTag.
     */
    public static void trackStartEvent(ConcurrentHashMap<String, Object> attrs) {
        LogUtils.i(TAG, "trackStartEvent() action: " + attrs.get("action"));
        String url = Router.makeUrl(Router.Cmd.LOG_START);
        attrs.put(APOP_SIGN, sign(attrs));
        attrs.put("eventTag", EventIdHelper.currentEventId());
        reportAppData(url, attrs);
    }


    /**
     * Same flow as trackStartEvent, but it posts to the login route and signs with signRoleParams,
     * whose fields are APPID, MAC, UUID, RADID, RSID, LoginTime and ServerID.
     */
    public static void trackUserEvent(ConcurrentHashMap<String, Object> attrs) {
        LogUtils.i(TAG, "trackUserEvent() action: " + attrs.get("action"));
        String url = Router.makeUrl(Router.Cmd.LOG_LOGIN);
        attrs.put(APOP_SIGN, signRoleParams(attrs));
        attrs.put("eventTag", EventIdHelper.currentEventId());
        reportAppData(url, attrs);
    }


    /**
     * 上报数据data
     *
     * @param url url
     */
    private static void reportAppData(String url, final ConcurrentHashMap<String, Object> data) {
        // The map must carry TASK_ID; without it, toString() throws before anything is sent. The
        // id is captured here for every task message published below, including those from the
        // callback.
        final String taskId = data.get("TASK_ID").toString();
        if (!Q1BaseUtils.isOverSea()) {//是否是海外
            /*
            国内的SDK，不再对APM的数据进行上报处理
             */
            LogUtils.i(TAG, "国内sdk上报回调给sdk自己处理，APM不再处理上报,taskId: " + taskId);
            return;
        }

        LogUtils.i(TAG, "threadId: " + Thread.currentThread().getId()
                + ", taskId = " + taskId);
        Object action = data.get("action");
        // A missing action becomes the empty string, so the black-list check and the config
        // matching below compare against "" instead of failing.
        if (null == action) {
            action = "";
        }
        // 事件处在黑名单, 不上报
        if (null != action && EventListManager.getInstance().inBlackList(action.toString())) {
            LogUtils.d(TAG, "事件处在黑名单, Action = " + data.get("action"));

            /*
            1.如果是黑名单的事件，不上报，并删除数据库的数据
             */
            MsgPublisher.get().with(MsgPublisher.Module.ORDINARY).publishMsg(new Message(83, taskId));
            // The task message above carries the task id, while this one carries the action name
            // instead.
            MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(85, action));

            return;
        }

        // 组装ExtInfo
        Object extInfoObject = data.get("ExtInfo");
        // A missing ExtInfo gets a fresh map, so public properties are still collected. If any
        // survive filtering, they are sent as ExtInfo.
        if (extInfoObject == null) {
            extInfoObject = new ConcurrentHashMap<String, Object>();
        }
        // Only a ConcurrentHashMap ExtInfo is enriched, filtered and serialized; any other type
        // stays in data as it is and is sent unchanged.
        boolean isConcurrentHashMap = extInfoObject instanceof ConcurrentHashMap;
        if (isConcurrentHashMap)
            ((ConcurrentHashMap) extInfoObject).putAll(Properties.getPublicProperties());

        //通过配置的reportEvent怕重复添加到数据中，以需要配置的为准
        List<ConfigBean.ReportEventDTO> list = GlobalConfig.getConfigBean().reportEvent;

        // Example: action "login" with a config entry {eventName: "login", fieldList: ["a", "b"]}
        // puts a and b into ExtInfo, each read from Properties.getParam. They are added after the
        // public properties, overwriting any public value under the same key. Every matching entry
        // is applied, not just the first.
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                ConfigBean.ReportEventDTO dto = list.get(i);
                if (null != action && action.equals(list.get(i).eventName)) {
                    if (dto.fieldList != null) {
                        for (int f = 0; f < dto.fieldList.size(); f++) {
                            String key = dto.fieldList.get(f);
                            if (isConcurrentHashMap)
                                ((ConcurrentHashMap) extInfoObject).put(key, Properties.getParam(key));
                        }
                    }
                }
            }
        }

        // 删除俩个map中黑名单的字段
        StringBuilder blackListString = new StringBuilder();
        // Removing while iterating works because data is a ConcurrentHashMap, whose key-set
        // iterator tolerates concurrent changes. Removed names are collected as "key, " pieces for
        // the log and the success message.
        for (String key : data.keySet()) {
            if (PropertiesManager.getInstance().inBlackList(key)) {
                data.remove(key);
                blackListString.append(key).append(", ");
            }
        }

        // ExtInfo is filtered the same way, but its removals are not recorded. A non-empty result
        // replaces data's ExtInfo entry with its JSON string; an empty one leaves that entry as it
        // was.
        if (isConcurrentHashMap) {
            for (String key : ((ConcurrentHashMap<String, Object>) extInfoObject).keySet()) {
                if (PropertiesManager.getInstance().inBlackList(key))
                    ((ConcurrentHashMap<String, Object>) extInfoObject).remove(key);
            }
            if (((ConcurrentHashMap<String, Object>) extInfoObject).size() > 0)
                data.put("ExtInfo", GsonUtils.toJson(extInfoObject));
        }

        LogUtils.w(TAG, "冰川上报数据：" + GsonUtils.toJson(data), false);
        if (!TextUtils.isEmpty(blackListString.toString())) {
            LogUtils.w(TAG, "已去除黑名单属性：" + blackListString.toString(), false);
        }

        // enqueue returns at once and runs the callback on an OkHttp worker thread, so every
        // message below is published from that thread.
        OkHttpUtils.post().url(url).params(data).build().call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure publishes only the code 88 task message; unlike the other
                // failure paths, it sends no code 86 message with the data.
                LogUtils.w(TAG, "上报失败, IOException = " + e.getMessage() + ", taskId: " + taskId, false);
                MsgPublisher.get().with(MsgPublisher.Module.ORDINARY)
                        .publishMsg(new Message(88, taskId));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed as a CommonResult. Both a non-success result and any
                // other status publish code 88 for the task plus a code 86 message.
                if (response.code() == 200) {
                    CommonResult result = GsonUtils.toBean(response.body().string(), CommonResult.class);
                    if (result.success()) {
                        /*
                        上报成功，并删除数据库数据
                         */
                        LogUtils.d(TAG, "Reporter上报成功，下一步发布消息给TaskManager删除数据库数据, taskId: " + taskId);
                        // An empty task id skips the code 83 message, but the success message is
                        // still sent.
                        if (!TextUtils.isEmpty(taskId))
                            MsgPublisher.get().with(MsgPublisher.Module.ORDINARY).publishMsg(new Message(83, taskId));

                        sendReportSuccessMsg(data, blackListString);
                    } else {
                        LogUtils.w(TAG, "上报失败, code = " + result.code + ", message = "
                                + result.message + ", taskId: " + taskId, false);
                        MsgPublisher.get().with(MsgPublisher.Module.ORDINARY)
                                .publishMsg(new Message(88, taskId));

                        sendReportFailMsg(data, result.message);
                    }
                } else { // 上报失败
                    // The body may be null, in which case the failure text is empty; string()
                    // reads the whole body and closes it.
                    ResponseBody body = response.body();
                    String errorResponse = body != null ? body.string() : "";
                    sendReportFailMsg(data, errorResponse);

                    MsgPublisher.get().with(MsgPublisher.Module.ORDINARY)
                            .publishMsg(new Message(88, taskId));

                    LogUtils.w(TAG, "上报失败, code = " + errorResponse + ", taskId: " + taskId, false);
                }
            }
        });
    }

    /**
     * 发送上报成功消息
     */
    private static void sendReportSuccessMsg(Map<String, Object> data, StringBuilder finalBlackListString) {
        // Example: data {"a":1} with removed keys "MAC, " yields {"a":1},已去除黑名单属性：MAC, as the code
        // 84 payload; with no removals, the payload is the JSON alone.
        String json = GsonUtils.toJson(data);
        if (!TextUtils.isEmpty(finalBlackListString.toString())) {
            json = json + ",已去除黑名单属性：" + finalBlackListString.toString();
        }
        MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(84, json));
    }

    /**
     * 发送上报失败消息
     */
    private static void sendReportFailMsg(Map<String, Object> data, String errorMsg) {
        // The payload is the data JSON, a newline, then the server message or the raw error body,
        // published with code 86.
        String json = GsonUtils.toJson(data) + "\n" + errorMsg;
        MsgPublisher.getOrdinaryMsgBus().publishMsg(new Message(86, json));
    }

    /**
     * Key under which both track methods store the signature in the outgoing map.
     */
    private static final String APOP_SIGN = "Sign";


    private static String signRoleParams(Map<String, Object> params) {
        String appLogKey = appLogKey();
        // Example: APPID 7, MAC m, UUID u, RADID r, RSID s, LoginTime 100, ServerID 3 and key K
        // join to 7_m_u_r_s_100_3_K, and the MD5 of that string is returned. Changing the order or
        // the field list changes every signature.
        String signBef = TextUtils.join("_", new Object[]{
                params.get("APPID"),
                params.get("MAC"),
                params.get("UUID"),
                params.get("RADID"),
                params.get("RSID"),
                params.get("LoginTime"),
                params.get("ServerID"),
                appLogKey
        });
        return DigestUtils.getMD5(signBef);
    }

    private static String appLogKey() {
        // Returns one key for debug APKs and another otherwise; both sign methods append it as the
        // last joined value.
        if (Q1InitProvider.isApkInDebug()) {
            return "YOUR_DEBUG_APP_LOG_KEY";
        }
        return "YOUR_APP_LOG_KEY";
    }

    /**
     * 生成md5 sign值，
     * sign = join("_",pid,appId,os,mod,ver,mac,uuid,radid,rsid,startTime,appLogKey())
     */
    private static String sign(final Map<String, Object> params) {
        String appLogKey = appLogKey();

        LogUtils.d("Q1SDK_APM_TASK", "sign()");

        // Joins eleven values with underscores in this fixed order, with the app log key last. For
        // example, PID 1, APPID 7, OS a, MOD b, VER 2, MAC m, UUID u, RADID r, RSID s, StartTime
        // 100 and key K give 1_7_a_b_2_m_u_r_s_100_K, which is then MD5-hashed.
        String signBef = TextUtils.join("_", new Object[]{
                params.get("PID"),
                params.get("APPID"),
                params.get("OS"),
                params.get("MOD"),
                params.get("VER"),
                params.get("MAC"),
                params.get("UUID"),
                params.get("RADID"),
                params.get("RSID"),
                params.get("StartTime"),
                appLogKey
        });
        return DigestUtils.getMD5(signBef);
    }


}

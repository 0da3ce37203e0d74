/*
 * Turns a crash report held as a JSON string into public string fields, and toString prints all of
 * them for logging. optString turns a missing key into an empty string. When the exception field
 * is empty, it is derived from the stack trace by StringUtil.getCrashKeyInfo.
 */
package com.q1.sdk.apm.bean;

import android.text.TextUtils;

import com.q1.sdk.apm.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashInfo implements Serializable {

    private static final String TAG = "Q1SDK_APM";
    public String exception_type;//=”崩溃数据类型”（EXCEPTION）
    public String exception;//异常堆栈 String=“异常堆栈信息”
    public String stack_trace;//异常堆栈 String=“异常堆栈信息”
    public String apm_version;//String=“版本号”
    public String mem_free;//剩余内存
    public String cpu_free;//剩余cpu
    public String cpu_arc;//架构

    /**
     * If crashStr is not valid JSON, the exception is only printed and every field stays null, so
     * callers must handle null fields as well as empty ones.
     */
    public CrashInfo(String crashStr) {
        try {
            JSONObject object = new JSONObject(crashStr);
            this.apm_version = object.optString("apm_version");
            this.exception_type = object.optString("exception_type");
            this.stack_trace = object.optString("stack_trace");
            this.exception = object.optString("exception");
            this.mem_free = object.optString("mem_free");
            this.cpu_free = object.optString("cpu_free");
            this.cpu_arc = object.optString("cpu_arc");
            // optString returns an empty string for an absent key, so this branch also covers
            // reports that have no exception entry at all.
            if (TextUtils.isEmpty(exception)) {
                exception = StringUtil.getCrashKeyInfo(stack_trace);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "CrashInfo{" +
                "exception_type='" + exception_type + '\'' +
                ", exception='" + exception + '\'' +
                ", stack_trace='" + stack_trace + '\'' +
                ", apm_version='" + apm_version + '\'' +
                ", mem_free='" + mem_free + '\'' +
                ", cpu_free='" + cpu_free + '\'' +
                ", cpu_arc='" + cpu_arc + '\'' +
                '}';
    }
}

/*
 * Collects device-wide and per-process memory figures and returns them either as a CRLF-separated
 * text block or as a small JSON object; a third method reads total RAM straight from
 * /proc/meminfo. memoryInfo and memoryInfoJson follow the same steps: get the ActivityManager from
 * Q1InitProvider.context, fill an ActivityManager.MemoryInfo, then query process memory for the
 * calling pid. Both read Q1InitProvider.context, so it has to be set before either is called.
 * getTotalMemory uses that context only to format its result. No state is kept between calls.
 */
package com.q1.sdk.apm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import com.q1.sdk.apm.base.Q1InitProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    /**
     * 内存信息
     * @return 内存相关数据
     */
    public static String memoryInfo() {
        ActivityManager activityManager = (ActivityManager) Q1InitProvider.context.
                getSystemService(Context.ACTIVITY_SERVICE);

        //应用可用的最大堆内存(MB)
        activityManager.getMemoryClass();
        Runtime.getRuntime().totalMemory();
        Runtime.getRuntime().freeMemory();

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        //获取内存信息
        activityManager.getMemoryInfo(memoryInfo);

        // Bytes become MB by dividing by 1,000,000, and integer division drops the remainder: an
        // availMem of 3,456,789,012 gives 3456. The threshold and totalMem figures below use the
        // same decimal divisor.
        long availMemory = memoryInfo.availMem/(1000 * 1000);

        //是否达到最低内存，阀值
        boolean lowMemory = memoryInfo.lowMemory;

        //临界值(MB)
        long threshold = memoryInfo.threshold / (1000 * 1000);

        //总内存
        long totalMem = memoryInfo.totalMem;
        totalMem = totalMem / (1000 * 1000);

        Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(
                new int[] {
                        android.os.Process.myPid()
                }
        );

        // Stays 0 when the process query returns no entry, so the report then shows 0MB.
        int appUsingMemory = 0;
        if (memInfos.length > 0) {
            // Only our own pid was requested, so the first entry is ours. getTotalPss is in kB and
            // is divided by 1024 instead, so 204,800 kB gives 200.
            appUsingMemory = memInfos[0].getTotalPss()/1024;

            //当前APP内存分配信息
        }

        return "************* Memory ****************\r\n\r\n" +
                "手机可用内存: " + availMemory + "MB" + "\r\n" +
                "是否达到最低内存: " + lowMemory + "\r\n" +
                "临界值: " + threshold + "MB" + "\r\n" +
                "总内存: " + totalMem + "MB" + "\r\n" +
                "当前进程的总内存占用: " + appUsingMemory + "MB" + "\r\n" +
                "************* Memory ****************\r\n\r\n";
    }

    /**
     * 内存信息 --- Json类型
     * @return 内存相关数据
     */
    public static JSONObject memoryInfoJson() {

        ActivityManager activityManager = (ActivityManager) Q1InitProvider.context.
                getSystemService(Context.ACTIVITY_SERVICE);

        //应用可用的最大堆内存(MB)
        activityManager.getMemoryClass();
        //首先，通过Runtime.getRuntime().totalMemory()和Runtime.getRuntime().freeMemory()或许到已经分配的内存和剩余内存；
        Runtime.getRuntime().totalMemory();
        Runtime.getRuntime().freeMemory();

        //然后，通过ActivityManager的getMemoryInfo()方法或许到一个MemoryInfo类。
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        //获取内存信息
        activityManager.getMemoryInfo(memoryInfo);

        long availMemory = memoryInfo.availMem/(1000 * 1000);

        //是否达到最低内存，阀值
        boolean lowMemory = memoryInfo.lowMemory;

        //临界值(MB)
        long threshold = memoryInfo.threshold / (1000 * 1000);

        //总内存
        long totalMem = memoryInfo.totalMem;
        totalMem = totalMem / (1000 * 1000);

        Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(
                new int[] {
                        android.os.Process.myPid()
                }
        );
        int appUsingMemory = 0;
            if (memInfos.length > 0) {
            appUsingMemory = memInfos[0].getTotalPss()/1024;
        }
        // Only three figures go into the JSON, each as a string with an "MB" suffix, such as
        // "3456MB".
        JSONObject jsonObjectMemory = null;
        try{
            jsonObjectMemory = new JSONObject();

            jsonObjectMemory.put("availMemory",availMemory + "MB");
            jsonObjectMemory.put("totalMemory",totalMem + "MB");
            jsonObjectMemory.put("appUsingMemory",appUsingMemory + "MB");

        }catch (JSONException e){
            e.printStackTrace();
            // Callers get null rather than a partly filled object when a put fails.
            return null;
        }

        return jsonObjectMemory;
    }

    /**
     * 获得内存信息
     * @return 内存
     */
    public static String getTotalMemory() {
        long total  = 0;
        try{
            // Only the first line of /proc/meminfo is read, and that line holds MemTotal.
            FileReader localFileReader  = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            //得到的数据依次是：
            //内存总量  MemTotal:         515344 kB
            //System的剩余内存  MemFree:
            // 342960 kB Buffers:
            // 180296 kB
            String mem = localBufferedReader.readLine();
            // Splitting on runs of whitespace turns "MemTotal:   515344 kB" into ["MemTotal:",
            // "515344", "kB"], so index 1 is the value in kB.
            String[] toks = mem.split("\\s+");
            for(String here: toks){
                Log.i("Q1SDK_APM_Block",here + "\t");
            }
            // Multiplying the int by 1024L is done in long arithmetic, so 515344 kB becomes
            // 527,712,256 bytes without overflow.
            total = Integer.valueOf(toks[1]).intValue() * 1024L;
            localBufferedReader.close();
        }catch (IOException e){
        }
        // Only IOException is caught. When it occurs, total is still 0 and the formatted zero size
        // is returned.
        return Formatter.formatFileSize(Q1InitProvider.context,total);
    }

}

/*
 * Rate-limits reports per stack-trace string. checkDoReport keeps, for up to 32 distinct traces,
 * the times of their latest calls, and refuses a call when the same trace already ran four times
 * within the last 1.5 seconds. A FIFO queue records insertion order so checkMaxCapacity can evict
 * the earliest-added trace from both the queue and the map. All state is static and shared by the
 * whole process.
 */
package com.q1.sdk.apm.log;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogReportInterceptor {

    public static final String TAG = "LogReport";

    /**
     * Also serves as the initial capacity of the map.
     */
    private static final int maxRecordSize = 32;
    /* 用于记录各堆栈最近四次执行的时间点*/
    private static ConcurrentHashMap<String, LinkedList<Long>>
            stackTrackRecord = new ConcurrentHashMap<>(maxRecordSize);
    /**
     * Holds traces in first-seen order, and an entry is not moved when seen again, so eviction
     * drops the oldest-added trace rather than the least recently used one.
     */
    private static ConcurrentLinkedQueue<String> stackTrackQueen = new ConcurrentLinkedQueue<>();


    /**
     * return false: 同一堆栈最近四次执行间隔小于1.5秒，则不执行
     * @param stackTrace
     * @return
     */
    public static synchronized boolean checkDoReport(String stackTrace){
        Log.i(TAG, "checkDoReport(), stackTrace: " + stackTrace);
        if (TextUtils.isEmpty(stackTrace)) {
            return false;
        }
        long currentTime = android.os.SystemClock.elapsedRealtime();
        //如果当前map已有此堆栈，则判断与最早记录的间隔，若<1.5s，则屏蔽此次调用，并记录currentTime
        //	如果当前map无此堆栈，则记录时间,return true
        long oldestTime;
        if(stackTrackQueen.contains(stackTrace)){
            Log.i(TAG, "当前map已有此堆栈： " + stackTrace);
            LinkedList<Long> timeStampList = stackTrackRecord.get(stackTrace);
            // A trace that is in the queue but missing from the map is refused.
            if (timeStampList == null) {
                return false;
            }
            if (timeStampList.size() < 4) {
                Log.i(TAG, "堆栈记录小于4");
                timeStampList.add(android.os.SystemClock.elapsedRealtime());
            } else {
                oldestTime = timeStampList.get(0);
                printTimeStamps("时间点：", timeStampList);
                long sinceOldest = currentTime - oldestTime;
                Log.i(TAG, "checkDoReport(), 堆栈记录大于等于4，curr - oldest :" + sinceOldest);
                timeStampList.remove(0);
                timeStampList.add(currentTime);
                if (sinceOldest < 1500) {
                    Log.w(TAG, "checkDoReport(), 方法执行耗时: "
                            + (SystemClock.elapsedRealtime() - currentTime)
                            + ", 怀疑触发循环上报，不予执行");
                    return false;
                }
            }

        } else {
            Log.i(TAG, "当前map无此堆栈： " + stackTrace);
            checkMaxCapacity(stackTrace);
            LinkedList<Long> timeStampList = new LinkedList<>();
            timeStampList.add(currentTime);
            stackTrackRecord.put(stackTrace, timeStampList);
            stackTrackQueen.offer(stackTrace);
        }
        Log.i(TAG, "checkDoReport(),return true, 方法执行耗时: "
                + (SystemClock.elapsedRealtime() - currentTime));
        return true;
    }


    private static void checkMaxCapacity(String stackTrace){
        Log.i(TAG, "checkMaxCapacity(), stackTrackQueen.size()：" + stackTrackQueen.size()
                +" ,stackTrackRecord.size(): " + stackTrackRecord.size());
        if(stackTrackQueen.contains(stackTrace)){
            Log.i(TAG, "checkMaxCapacity(), " +
                    "stackTrackQueen.contains(stackTrace) == true, " +
                    "是已有的数据，不再做数量超过maxRecordSize的检测");
            return;
        }
        // Eviction runs before the new trace is added, keeping at most maxRecordSize entries. The
        // queue entry goes first, then the map entry.
        if (stackTrackQueen.size() >= maxRecordSize) {
            String oldestStackTrace = stackTrackQueen.poll();
            Log.i(TAG, "checkMaxCapacity(), 准备移除 oldestStackTrace：" + oldestStackTrace);
            stackTrackRecord.remove(oldestStackTrace);
        }
    }

    /**
     * Not synchronized; the iterators of ConcurrentLinkedQueue and ConcurrentHashMap do not throw
     * when the collections change during the loop.
     */
    public static void printSavedRecords() {
        for (String stackTrace : stackTrackQueen) {
            Log.v(TAG, "stackTrackQueen: " + stackTrace);
        }
        for (String st : stackTrackRecord.keySet()) {
            printTimeStamps(st, stackTrackRecord.get(st));
        }
    }

    /**
     * The output keeps a trailing ", " before the bracket, for example "[100, 200, ]".
     */
    private static void printTimeStamps(String stackTrace, LinkedList<Long> timeStampList) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < timeStampList.size(); i++) {
            sb.append(timeStampList.get(i)).append(", ");
        }
        sb.append("]");
        Log.v(TAG, "stackTrackRecord: " + stackTrace + sb.toString());
    }
}

/*
 * Selects which local log data files to upload for a time window, and supplies the date and
 * timestamp conversions it relies on. queryTargetLogFiles turns the window's bounds into
 * local-midnight seconds with getDayStamp. It reads each file's day from its name through
 * timeStampOfLogFile, getFileName and dateToStamp, and keeps files whose day falls in the window
 * plus the one just before them. Each chosen path is published on the ordinary message bus and
 * logged. Every formatter is created per call, so the methods share no state.
 */
package com.q1.sdk.apm.fileserver;

import android.util.Log;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UploadTaskUtils {
    private static final String TAG = "Q1SDK_APM_UPLOAD";

    /**
     * startTime and endTime are epoch seconds, hence the multiplication by 1000. Both bounds are
     * inclusive at day granularity, so a file dated on the start or end day qualifies. An empty
     * list is returned when the data folder cannot be listed.
     */
    public static List<String> queryTargetLogFiles(long startTime, long endTime){
        LogUtils.i(TAG, "queryTargetLogFiles(), startTime: " + startTime + ", endTime: " + endTime);

        long startDayStamp = getDayStamp(startTime * 1000);
        long endDayStamp = getDayStamp(endTime * 1000);

        List<String> targetFiles = new ArrayList<>();
        File folder = new File(LogUtils.logDir + "/log/data");
        File files[] = folder.listFiles();
        if (files == null) {
            return targetFiles;
        }
        // The listing comes in no set order; log_<date> names sort by date.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                continue;
            }
            String absolutePath = file.getAbsolutePath();
            long timeStampOfLogFile = timeStampOfLogFile(absolutePath);
            LogUtils.i(TAG, "queryTargetLogFiles(), 文件的时间戳: " + timeStampOfLogFile + ", file: " + absolutePath);
            // 日志文件时间戳为毫秒，当天零时时间戳为秒
            long fileDayStamp = timeStampOfLogFile / 1000;
            // A name with no parseable date yields stamp 0, so that file falls outside any window
            // whose start day is after the epoch.
            if (fileDayStamp <= endDayStamp && fileDayStamp >= startDayStamp) {
                // 同时上传范围内第一个文件的前一个文件
                if (targetFiles.isEmpty() && i > 0 && files[i - 1].isFile()) {
                    String prePath = files[i - 1].getAbsolutePath();
                    targetFiles.add(prePath);
                }
                targetFiles.add(absolutePath);
            }
        }
        for (String targetFile : targetFiles) {
            MsgPublisher.getOrdinaryMsgBus().publishMsg(
                    new Message(87, "需要上传的日志文件: " + targetFile));
            Log.w(TAG, "queryTargetLogFiles(), targetFile: " + targetFile);
        }
        return targetFiles;
    }
    /**
     * Description: 获取指定日志文件的时间戳
     * @param logFilePath
     * @return 时间戳（毫秒）*/
    public static long timeStampOfLogFile(String logFilePath){
        Log.i(TAG, "timeStampOfLogFile(), filePath: " + logFilePath);
        String fileName = getFileName(logFilePath);
        int i_start = fileName.indexOf("log_");
        if (i_start < 0) {
            return 0;
        }
        i_start += 4;
        int i_end = i_start + "2018-12-18".length();
        if (i_end > fileName.length()) {
            return 0;
        }
        String date = fileName.substring(i_start, i_end);
        long stamp = dateToStamp(date);
        Log.i(TAG, "timeStampOfLogFile(), date: " + date + ", stamp: " + stamp);
        return stamp;
    }
    /**
     * @desc  : date字符串转时间戳（毫秒）
     * @param date  格式：yyyy-MM-dd*/
    public static long dateToStamp(String date){
        long timeInMillis = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsed = simpleDateFormat.parse(date);
            timeInMillis = parsed.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }
    /**
     * Returns the text from the last '/' onward with the slash kept, so "a/b.txt" gives "/b.txt".
     * A path without '/' is returned whole.
     */
    public static String getFileName(String filePath) {
        int i = filePath.lastIndexOf("/");
        if (-1 == i || i >= filePath.length()) {
            return filePath;
        }
        return filePath.substring(i);
    }
    /**
     * 将当前时间戳减至当天零时的时间戳（秒）
     */
    public static long getDayStamp(long timeInMillis) {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = ymd.format(new Date(timeInMillis));
        long dayTimeStamp = 0;
        try {
            dayTimeStamp = ymd.parse(dateString).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayTimeStamp;
    }
    /**
     * 由时间戳获得当天日期字符串
     *
     * @param timeInMillis
     * @return
     */
    public static String getDayStr(long timeInMillis) {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        return ymd.format(new Date(timeInMillis));
    }
    /**
     * 时间戳转时间字符串
     * @param timeInMillis  时间戳
     * @param timezone 时区，格式如：Asia/Shanghai
     * @return
     */
    public static String stampToDateStr(long timeInMillis, String timezone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        String format = simpleDateFormat.format(new Date(timeInMillis));
        Log.i(TAG, "stampToDateStr(), timeInMillis: " + timeInMillis
                + ", s: " + format + ", timezone: " + timezone);
        return format;
    }
    /**
     * 时间字符串转时间戳
     * @param dateStr   格式：2014-03-11 10:35:09
     * @param timezone 时区，格式如：Asia/Shanghai
     *
     * @return
     */
    public static String DateToStamp(String dateStr, String timezone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        try {
            Date date = simpleDateFormat.parse(dateStr);
            long timeInMillis = date.getTime();
            Log.i(TAG, "DateToStamp(), date: " + timeInMillis
                    + ", dateStr: " + dateStr + ", timezone: " + timezone);
            return String.valueOf(timeInMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * 时间字符串转时间戳
     * @return
     * @param dateStr   格式：2014-03-11 10:35:09
     */
    public static long DateToStamp(String dateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateStr);
            long timeInMillis = date.getTime();
            Log.i(TAG, "DateToStamp(), date: " + timeInMillis
                    + ", dateStr: " + dateStr);
            return timeInMillis;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}

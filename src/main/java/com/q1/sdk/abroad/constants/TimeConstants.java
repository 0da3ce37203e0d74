package com.q1.sdk.abroad.constants;

/**
 * 时间常量类
 */
public class TimeConstants {
    /** 1秒毫秒数 */
    public static final int ONE_SECOND = 1000;

    /** 1分钟毫秒数 */
    public static final int ONE_MINUTE = 60 * ONE_SECOND;

    /** 1小时毫秒数 */
    public static final int ONE_HOUR = 60 * ONE_MINUTE;

    /** 半个小时毫秒数 */
    public static final int THIRTY_MINUTES = 30 * ONE_MINUTE;
}
